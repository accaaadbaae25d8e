/*
 * Feeds a list of album folders to a list view, one row per ImageBean, showing its top image at a
 * 60 by 60 request size and a label of folder name plus image count. getView recycles rows through
 * a HolderView kept in the row's tag, then asks the shared ImagePicLoader for the bitmap. A bitmap
 * returned at once is set directly; otherwise the callback sets it later, but only if the image
 * view still carries the same path tag.
 */
package com.renvovik.oppein.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvovik.oppein.R;
import com.renvovik.oppein.entity.ImageBean;
import com.renvovik.oppein.utils.ImagePicLoader;
import com.renvovik.oppein.widget.MyImageView;

import java.util.List;

public class AlbumListAdapter extends BaseAdapter {
	private Context mContext;
	private List<ImageBean> mList;
	private LayoutInflater inflater;
	private int mWidth = 60;
	private int mHeight = 60;
	public AlbumListAdapter(List<ImageBean> list,Context context) {
		mContext = context;
		mList = list;
		inflater=LayoutInflater.from(mContext);
	}
	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final HolderView hv;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.album_list_item, null);
			hv = new HolderView(convertView);
			convertView.setTag(hv);
		} else {
			hv = (HolderView) convertView.getTag();
		}
		final ImageBean imgBean = mList.get(position);
        final String path = imgBean.getTopImagePath();
        // Tagging the image view with its path lets the delayed callback tell whether this
        // recycled row still shows the same album.
        hv.album_img.setTag(path);

		Bitmap bitmap = ImagePicLoader.getInstance().loadImage(
				path, mWidth, mHeight, new ImagePicLoader.OnCallBackListener() {

                    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
					@Override
					public void setOnCallBackListener(Bitmap bitmap, String pathTag) {
						// findViewWithTag on an ImageView can only match the view itself, so it
						// returns null once the row has been rebound to another path, and the late
						// bitmap is dropped.
						ImageView iv = (ImageView)hv.album_img.findViewWithTag(pathTag);
						if (iv != null && bitmap != null) {
							iv.setImageBitmap(bitmap);
                        }
					}
				});
		if (bitmap != null) {
			hv.album_img.setImageBitmap(bitmap);
		}
		// For example, a folder "Camera" holding 12 images reads "Camera (12)".
		hv.album_name_tv.setText(imgBean.getFolderName()+" ("+imgBean.getImageCounts()+")");
		return convertView;
	}

	private class HolderView {
		private MyImageView album_img;
		private TextView album_name_tv;
		HolderView(View view) {
			album_img = (MyImageView) view.findViewById(R.id.album_img);
			album_name_tv = (TextView) view.findViewById(R.id.album_name_tv);
		}
	}
}
