/*
 * Backs a grid of image paths in which each cell shows a thumbnail requested at 240 by 240 and a
 * checkbox that is checked when the path is in the selection list passed in. The adapter keeps a
 * reference to the caller's selection list and only reads it, so changes the caller makes show on
 * the next getView. Thumbnails come from the shared ImagePicLoader, either straight away or
 * through a callback guarded by the path tag on the image view.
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
import android.widget.CheckBox;
import android.widget.ImageView;

import com.renvovik.oppein.R;
import com.renvovik.oppein.utils.ImagePicLoader;
import com.renvovik.oppein.widget.MyImageView;

import java.util.List;

public class AlbumSelectAdapter extends BaseAdapter{
	private Context mContext;
	private List<String> mList;
	//当前选中项列表
	private List<String> mSelectList;
	private LayoutInflater inflater;
	private int mWidth = 240;
	private int mHeight = 240;
	
	
	public AlbumSelectAdapter(List<String> list,List<String> selectlist,Context context) {
		mContext = context;
		mList = list;
		mSelectList = selectlist;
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
			convertView = inflater.inflate(R.layout.grid_child_item, null);
			hv = new HolderView(convertView);
			convertView.setTag(hv);
		} else {
			hv = (HolderView) convertView.getTag();
		}
		final String path = mList.get(position);
        hv.child_image.setTag(path);

        // The checkbox is set both ways because a recycled cell may still be checked from the path
        // it showed before.
        if (mSelectList.contains(path)) {
        	hv.child_checkbox.setChecked(true);
        }else{
        	hv.child_checkbox.setChecked(false);
        }
        
		Bitmap bitmap = ImagePicLoader.getInstance().loadImage(
				path, mWidth, mHeight, new ImagePicLoader.OnCallBackListener() {
					@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
					@Override
					public void setOnCallBackListener(Bitmap bitmap, String pathTag) {
						// Returns null once the cell has been rebound to another path, so a late
						// bitmap is never drawn on the wrong cell.
						ImageView iv = (ImageView)hv.child_image.findViewWithTag(pathTag);
						if (iv != null && bitmap != null) {
							iv.setImageBitmap(bitmap);
                        }
					}
				});
		// Only a bitmap the loader returns at once is set here; otherwise the cell waits for the
		// callback.
		if (bitmap != null) {
			hv.child_image.setImageBitmap(bitmap);
		}
		return convertView;
	}

	private class HolderView {
		private MyImageView child_image;
		private CheckBox child_checkbox;
		HolderView(View view) {
			child_image = (MyImageView) view.findViewById(R.id.child_image);
			child_checkbox = (CheckBox) view.findViewById(R.id.child_checkbox);
		}
	}
	
}
