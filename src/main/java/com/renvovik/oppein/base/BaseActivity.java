/*
 * Base activity that registers itself with OppeInApp when created. It gives subclasses showError,
 * a short MyNotice message that is skipped once the activity is destroyed.
 */
package com.renvovik.oppein.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.renvovik.oppein.OppeInApp;
import com.renvovik.oppein.widget.MyNotice;

/**
 * Base of the screens that are not chat-aware: registers with the application (OppeInApp.exit
 * finishes the registered pages) and shows short notices.
 */
public class BaseActivity extends Activity {

	protected boolean isfinished = false;

	private MyNotice myNotice;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		((OppeInApp) getApplication()).addActivityManager(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Once set, showError does nothing for this activity.
		isfinished = true;
	}

	public void showError(Context context, String text) {
		if (isfinished) {
			return;
		}
		// One notice is reused; each call hides it one second later.
		if (myNotice == null) {
			myNotice = new MyNotice(context);
		}
		myNotice.setText(text);
		myNotice.show();
		// The wait runs on a plain thread and only cancel returns to the UI thread, so the UI
		// thread never sleeps. A second call within one second is hidden when the first call's
		// timer ends.
		new Thread(new Runnable() {
			public void run() {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				runOnUiThread(new Runnable() {
					public void run() {
						myNotice.cancel();
					}
				});
			}
		}).start();
	}
}
