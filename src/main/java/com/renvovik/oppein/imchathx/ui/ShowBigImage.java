/*
 * Shows one image full screen. The path comes from the intent and the shared image loader fetches
 * it and keeps it in memory. A spinner stays up until loading either succeeds or fails, and a tap
 * on the image closes the screen.
 */
package com.renvovik.oppein.imchathx.ui;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.renvovik.oppein.R;
import com.renvovik.oppein.imchathx.HxBaseActivity;

/**
 * 全屏看大图: remotepath 为图片地址, default_image 为加载失败时显示的图。点图片关闭。
 */
public class ShowBigImage extends HxBaseActivity {
	private ImageView image;
	private ProgressBar loadLocalPb;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState, false);
		setContentView(R.layout.activity_show_big_image);
		image = (ImageView) findViewById(R.id.image);
		loadLocalPb = (ProgressBar) findViewById(R.id.pb_load_local);
		String remotepath = getIntent().getStringExtra("remotepath");
		// When the intent carries no "default_image", the app's default_image drawable is used,
		// both for an empty path and for a failed load.
		int defaultImage = getIntent().getIntExtra("default_image", R.drawable.default_image);

		// The singleton loader is initialised with default settings here, because displayImage
		// needs an initialised loader.
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(defaultImage)
				.showImageOnFail(defaultImage)
				.cacheInMemory(true).build();
		// Loading runs asynchronously. Both success and failure hide the progress bar, so it does
		// not keep spinning after an error. A cancelled load has no handler here and leaves the
		// bar visible.
		ImageLoader.getInstance().displayImage(remotepath, image, options,
				new SimpleImageLoadingListener() {
					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						loadLocalPb.setVisibility(View.GONE);
					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						loadLocalPb.setVisibility(View.GONE);
					}
				});
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
