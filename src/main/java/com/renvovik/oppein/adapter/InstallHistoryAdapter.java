/*
 * Binds install reports to list rows. Each row shows a completed marker or a failure reason, the
 * result text, a formatted report time and up to five photo thumbnails. The constructor sets up
 * the shared image loader and display options, and getView then fills recycled rows through a
 * ViewHolder kept in each row's tag. Each thumbnail stores its path in its own tag, and its click
 * listener opens ShowBigImage with that path. getView also stores the current report's paths in
 * the picUrls field, which the adapter's own onClick reads.
 */
package com.renvovik.oppein.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.renvovik.oppein.R;
import com.renvovik.oppein.entity.InstallreprotInfo;
import com.renvovik.oppein.imchathx.ui.ShowBigImage;
import com.renvovik.oppein.utils.OpDateUtils;

import java.util.List;

@SuppressLint("NewApi")
public class InstallHistoryAdapter extends BaseAdapter implements View.OnClickListener {

	private LayoutInflater inflater;
	ImageLoader imageLoader;
	DisplayImageOptions options;
	private List<InstallreprotInfo> list;
	private Context mContext;
	
	public InstallHistoryAdapter(Context context, List<InstallreprotInfo> installs) {
		this.inflater = LayoutInflater.from(context);
		this.mContext = context;
		imginit(context);
		this.list = installs;

	}
	
	
	/**
	 * Initialises the global ImageLoader singleton with its default configuration and builds the
	 * options used for every thumbnail. An empty or failed URI shows icon_img, bitmaps decode as
	 * RGB_565 at two bytes per pixel instead of four, and images are cached in memory but not on
	 * disc.
	 */
	private void imginit(Context context) {
		ImageLoaderConfiguration configuration = ImageLoaderConfiguration
				.createDefault(context);
		ImageLoader.getInstance().init(configuration);
		options = new DisplayImageOptions.Builder().
				showImageForEmptyUri(R.drawable.icon_img).
				showImageOnFail(R.drawable.icon_img).
				bitmapConfig(Bitmap.Config.RGB_565).
				cacheInMemory(true).
				cacheOnDisc(false).
				build();
		// The field holds the same singleton that was just initialised, so displayImage calls in
		// getView run with this configuration.
		imageLoader = ImageLoader.getInstance();		
	}


	@Override
	public int getCount() {

		return list.size();
	}

	@Override
	public Object getItem(int position) {

		return list.get(position);
	}

	@Override
	public long getItemId(int position) {

		// The id is the position itself, so an item's id changes when items are inserted or
		// removed before it.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		// A recycled row already carries its ViewHolder in its tag. A new row is inflated and
		// tagged once, so findViewById runs only per inflation.
		if (convertView != null) {
			viewHolder = (ViewHolder) convertView.getTag();
		} else {
			convertView = inflater.inflate(R.layout.install_history_item, null);
			viewHolder = new ViewHolder(convertView);
			convertView.setTag(viewHolder);
		}
		final InstallreprotInfo installInfo = list.get(position);
		// 标题
		if ("01".equals(installInfo.getStatus())) {
			// Status "01" shows the finished frame and hides the title with INVISIBLE, so the
			// title keeps its space. "02" removes the frame with GONE and shows the fail reason.
			// Any other status matches neither branch, and the row keeps the visibility it was
			// last bound with.
			viewHolder.framelayout_finsh.setVisibility(View.VISIBLE);
			viewHolder.ins_history_title.setVisibility(View.INVISIBLE);
		} else if ("02".equals(installInfo.getStatus())) {
			viewHolder.framelayout_finsh.setVisibility(View.GONE);
			viewHolder.ins_history_title.setVisibility(View.VISIBLE);
			viewHolder.ins_history_title.setText(installInfo.getFailReasonName());
		}
		
		// 内容
		viewHolder.ins_history_content.setText(installInfo.getInstallResult());
		// 回复时间
		String time = installInfo.getReportTime();
		// The raw report time string goes through OpDateUtils.getDatetampString before display.
		viewHolder.ins_history_time.setText(OpDateUtils.getDatetampString(time));

		// picUrls is a field, not a local, so after each getView call it holds the paths of the
		// row bound last.
		picUrls = installInfo.getPaths();
		// Only the first five paths are shown, and index 5 and above fall to the default branch.
		// Image slots with no matching path are emptied, as a recycled row may hold another
		// report's photos.
		ImageView[] imgs = { viewHolder.ins_history_img_1, viewHolder.ins_history_img_2, viewHolder.ins_history_img_3,
				viewHolder.ins_history_img_4, viewHolder.ins_history_img_5 };
		// With five or more paths this loop does not run. With two paths, for example, slots 2 to
		// 4 are cleared. cancelDisplayTask stops a pending load, so an earlier row's image does
		// not land in a slot after it is emptied.
		for (int i = picUrls.size(); i < imgs.length; i++) {
			imageLoader.cancelDisplayTask(imgs[i]);
			imgs[i].setImageDrawable(null);
			imgs[i].setTag(null);
			imgs[i].setOnClickListener(null);
		}
		for (int i = 0; i < picUrls.size(); i++) {
			// Each case loads path i into slot i and sets the tag before the listener. The
			// listener reads the path from the clicked view's tag at click time, not from picUrls.
			switch (i) {
			case 0:
				imageLoader.displayImage(picUrls.get(0), viewHolder.ins_history_img_1, options);
				viewHolder.ins_history_img_1.setTag(picUrls.get(0));
				viewHolder.ins_history_img_1.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext, ShowBigImage.class);
						intent.putExtra("remotepath", (String) v.getTag());
						// The placeholder drawable id passed here is the same one the thumbnails
						// use for empty or failed loads.
						intent.putExtra("default_image", R.drawable.icon_img);
						mContext.startActivity(intent);
					}
				});
				break;
			case 1:
				imageLoader.displayImage(picUrls.get(1), viewHolder.ins_history_img_2, options);
				viewHolder.ins_history_img_2.setTag(picUrls.get(1));
				viewHolder.ins_history_img_2.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext, ShowBigImage.class);
						intent.putExtra("remotepath", (String) v.getTag());
						intent.putExtra("default_image", R.drawable.icon_img);
						mContext.startActivity(intent);
					}
				});
				break;
			case 2:
				imageLoader.displayImage(picUrls.get(2), viewHolder.ins_history_img_3, options);
				viewHolder.ins_history_img_3.setTag(picUrls.get(2));
				viewHolder.ins_history_img_3.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext, ShowBigImage.class);
						intent.putExtra("remotepath", (String) v.getTag());
						intent.putExtra("default_image", R.drawable.icon_img);
						mContext.startActivity(intent);
					}
				});
				break;
			case 3:
				imageLoader.displayImage(picUrls.get(3), viewHolder.ins_history_img_4, options);
				viewHolder.ins_history_img_4.setTag(picUrls.get(3));
				viewHolder.ins_history_img_4.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext, ShowBigImage.class);
						intent.putExtra("remotepath", (String) v.getTag());
						intent.putExtra("default_image", R.drawable.icon_img);
						mContext.startActivity(intent);
					}
				});
				break;
			case 4:
				imageLoader.displayImage(picUrls.get(4), viewHolder.ins_history_img_5, options);
				viewHolder.ins_history_img_5.setTag(picUrls.get(4));
				viewHolder.ins_history_img_5.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext, ShowBigImage.class);
						intent.putExtra("remotepath", (String) v.getTag());
						intent.putExtra("default_image", R.drawable.icon_img);
						mContext.startActivity(intent);
					}
				});
				break;
			default:
				break;
			}
		}
		return convertView;
	}
	
	
	
    private List<String> picUrls;
    
    
    /**     
     * 总图片点击事件.
     */
    @Override
    public void onClick(View v) {
        // Maps the clicked view id to a slot and opens ShowBigImage with the matching entry of
        // picUrls, so it uses the paths of whichever row getView bound last. A slot at or past the
        // list size throws IndexOutOfBoundsException. Unlike the per-thumbnail listeners, it sends
        // no default_image extra, and an unlisted id starts nothing.
        Intent intent = new Intent(mContext, ShowBigImage.class);
        
    	switch (v.getId()) {
    	case R.id.ins_history_img_1:
 		   intent.putExtra("remotepath", picUrls.get(0));
 		   mContext.startActivity(intent);
    		break;
    	case R.id.ins_history_img_2:
 		   intent.putExtra("remotepath", picUrls.get(1));
 		   mContext.startActivity(intent);
    		break;
    	case R.id.ins_history_img_3:
 		   intent.putExtra("remotepath", picUrls.get(2));
 		   mContext.startActivity(intent);
    		break;
    	case R.id.ins_history_img_4:
 		   intent.putExtra("remotepath", picUrls.get(3));
 		   mContext.startActivity(intent);
    		break;
    	case R.id.ins_history_img_5:
 		   intent.putExtra("remotepath", picUrls.get(4));
 		   mContext.startActivity(intent);
    		break;

    	}
    }
    
	/**
	 * Holds the row's views, found once when the row is inflated. The title view comes from the id
	 * ins_history_title1.
	 */
	private static class ViewHolder {
		public TextView ins_history_title;
		public TextView ins_history_time;
		public TextView ins_history_content;
		public ImageView ins_history_img_1;
		public ImageView ins_history_img_2;
		public ImageView ins_history_img_3;
		public ImageView ins_history_img_4;
		public ImageView ins_history_img_5;
		public FrameLayout framelayout_finsh;

		ViewHolder(View v) {
			ins_history_title = (TextView) v.findViewById(R.id.ins_history_title1);
			ins_history_time = (TextView) v.findViewById(R.id.ins_history_time);
			ins_history_content = (TextView) v.findViewById(R.id.ins_history_content);
			framelayout_finsh = (FrameLayout) v.findViewById(R.id.framelayout_finsh);
			ins_history_img_1 = (ImageView) v.findViewById(R.id.ins_history_img_1);
			ins_history_img_2 = (ImageView) v.findViewById(R.id.ins_history_img_2);
			ins_history_img_3 = (ImageView) v.findViewById(R.id.ins_history_img_3);
			ins_history_img_4 = (ImageView) v.findViewById(R.id.ins_history_img_4);
			ins_history_img_5 = (ImageView) v.findViewById(R.id.ins_history_img_5);
		}

	}

}
