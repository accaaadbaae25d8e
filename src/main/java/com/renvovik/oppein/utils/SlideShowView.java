/*
 * Inflates layout_slideshow and fills its ViewPager with one ImageView per slide and a matching
 * row of dots. A timer that reposts itself advances the pager. Both initViewData variants build a
 * list of views and hand it to show, which replaces the old slides, rebuilds the dots and restarts
 * the timer. The page listener keeps the lit dot in step with both swipes and timed moves.
 */
package com.renvovik.oppein.utils;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.renvovik.oppein.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Image carousel of the main page: a ViewPager of images with one dot each, moving on every few
 * seconds.
 */
public class SlideShowView extends FrameLayout {

	private static final int DELAY = 4000;

	private final ViewPager viewPager;

	private final LinearLayout dotLayout;

	/**
	 * show replaces this list rather than changing it. SlideAdapter reads it on every call, so it
	 * must be swapped before the new adapter is set.
	 */
	private List<ImageView> imageViews = new ArrayList<ImageView>();

	private final List<View> dots = new ArrayList<View>();

	private final Runnable next = new Runnable() {
		public void run() {
			// With zero or one slide nothing moves, but the runnable still reposts itself. The
			// modulo wraps past the last page: with 3 slides, page 2 goes to 0.
			if (imageViews.size() > 1) {
				viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % imageViews.size());
			}
			postDelayed(this, DELAY);
		}
	};

	public SlideShowView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.layout_slideshow, this, true);
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		dotLayout = (LinearLayout) findViewById(R.id.dotLayout);
		viewPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectDot(position);
			}
		});
	}

	/** Shows the default slide, used when the pictures could not be loaded. */
	public void initViewData() {
		List<ImageView> views = new ArrayList<ImageView>();
		ImageView iv = newImageView();
		iv.setImageResource(R.drawable.appmain_subject_1);
		views.add(iv);
		show(views);
	}

	/** Shows the pictures at these URLs. */
	public void initViewData(ArrayList<String> urls) {
		ImageLoader loader = ImageLoader.getInstance();
		// ImageLoader is a process-wide singleton; it gets a default configuration only if nothing
		// has initialised it yet.
		if (!loader.isInited()) {
			loader.init(ImageLoaderConfiguration.createDefault(getContext()));
		}
		// The default slide image is shown while loading, on failure and for an empty URL, so
		// every page shows something.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.appmain_subject_1)
				.showImageOnFail(R.drawable.appmain_subject_1)
				.showImageForEmptyUri(R.drawable.appmain_subject_1)
				.cacheInMemory(true).cacheOnDisk(true).build();
		List<ImageView> views = new ArrayList<ImageView>();
		for (String url : urls) {
			ImageView iv = newImageView();
			loader.displayImage(url, iv, options);
			views.add(iv);
		}
		show(views);
	}

	private ImageView newImageView() {
		ImageView iv = new ImageView(getContext());
		iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
		return iv;
	}

	private void show(List<ImageView> views) {
		// Drops any pending move before the timer is restarted below, so repeated calls leave only
		// one timer running.
		removeCallbacks(next);
		imageViews = views;
		dots.clear();
		dotLayout.removeAllViews();
		// Dots are 8 dp squares with 4 dp margins on each side, e.g. 16 px and 8 px at density 2.
		int size = (int) (8 * getResources().getDisplayMetrics().density);
		for (int i = 0; i < views.size(); i++) {
			View dot = new View(getContext());
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(size, size);
			lp.setMargins(size / 2, 0, size / 2, 0);
			dotLayout.addView(dot, lp);
			dots.add(dot);
		}
		viewPager.setAdapter(new SlideAdapter());
		selectDot(0);
		postDelayed(next, DELAY);
	}

	private void selectDot(int position) {
		for (int i = 0; i < dots.size(); i++) {
			dots.get(i).setBackgroundResource(i == position ? R.drawable.dot_focus : R.drawable.dot_blur);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Stops the timer so a detached view does not keep posting moves.
		removeCallbacks(next);
		super.onDetachedFromWindow();
	}

	private class SlideAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return imageViews.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Each page reuses the same ImageView instance; destroyItem takes it out of the
			// container so it can be added again when the page comes back.
			ImageView iv = imageViews.get(position);
			container.addView(iv);
			return iv;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
