/*
 * Inflates individual_change_item into a full-screen focusable popup with a dimmed translucent
 * backdrop behind the menu panel. Callers show it through showAtLocation and close it through
 * dismiss.
 */
package com.renvovik.oppein.utils;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.renvovik.oppein.R;

/**
 * Bottom menu to take a photo or pick one from the album. The two choices go to the caller's
 * listener (which dismisses the window); cancel and a touch above the menu dismiss it.
 * It wraps a PopupWindow instead of extending it: the callers pass a generic findViewById result
 * to showAtLocation, which is ambiguous against PopupWindow's hidden showAtLocation(IBinder, ...)
 * in the android-all jar the project compiles against.
 */
public class SelectPicPopupWindow {

	private final PopupWindow window;

	private final View menuView;

	public SelectPicPopupWindow(Activity context, View.OnClickListener itemsOnClick) {
		menuView = LayoutInflater.from(context).inflate(R.layout.individual_change_item, null);
		// Both photo buttons share the caller's listener, which tells them apart by view id and
		// must close the window itself.
		menuView.findViewById(R.id.btn_take_photo).setOnClickListener(itemsOnClick);
		menuView.findViewById(R.id.btn_pick_photo).setOnClickListener(itemsOnClick);
		menuView.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
		});
		// MATCH_PARENT in both directions makes the popup cover the whole screen, so touches
		// outside the panel reach menuView's touch listener; the last argument makes it focusable.
		window = new PopupWindow(menuView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,
				true);
		window.setBackgroundDrawable(new ColorDrawable(0xb0000000));
		menuView.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// getTop is in menuView coordinates, the same space as event.getY, so only a
				// release above the pop_layout panel dismisses. Returning true consumes every
				// touch on the backdrop.
				int top = menuView.findViewById(R.id.pop_layout).getTop();
				if (event.getAction() == MotionEvent.ACTION_UP && event.getY() < top) {
					dismiss();
				}
				return true;
			}
		});
	}

	/**
	 * InstallAlertDialog passes true here; nothing in the code shows what the flag changes, so the
	 * window is the same as with the two-argument constructor.
	 */
	public SelectPicPopupWindow(Activity context, View.OnClickListener itemsOnClick, boolean flag) {
		this(context, itemsOnClick);
	}

	public void showAtLocation(View parent, int gravity, int x, int y) {
		window.showAtLocation(parent, gravity, x, y);
	}

	public void dismiss() {
		window.dismiss();
	}
}
