/*
 * Lets the user pick JPEG and PNG images from the device's media store, grouped by folder, up to
 * five images in total. onCreate reads how many images the caller already has. A background thread
 * then collects every image path in alllist and groups the paths by parent directory name in
 * mGruopMap, and the handler builds the folder list on the main thread. Tapping a row copies that
 * folder's paths into the static selecAlbumtList and opens AlbumSelectActivity, which records
 * picks in the static selectList. When that screen returns result code 3, this one hands
 * selectList back to its caller.
 */
package com.renvovik.oppein.ui.install;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.Toast;

import com.renvovik.oppein.R;
import com.renvovik.oppein.adapter.AlbumListAdapter;
import com.renvovik.oppein.entity.ImageBean;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AlbumPhotoActivity extends Activity{
	private ListView listview;
	private Button title_btn_right;
	private ProgressDialog mProgressDialog;
	/**
	 * Every image path in query order; it backs the first row, which covers all images.
	 */
	private ArrayList<String> alllist = new ArrayList<String>();
	/**
	 * Keyed by parent directory name only, so folders with the same name in different locations
	 * share one entry.
	 */
	private HashMap<String, ArrayList<String>> mGruopMap = new HashMap<String, ArrayList<String>>();
	/**
	 * Static so that AlbumSelectActivity can read and change it directly; picks survive between
	 * folder visits and are cleared only in onDestroy.
	 */
	public static ArrayList<String> selectList = new ArrayList<String>();
	public static ArrayList<String> selecAlbumtList = new ArrayList<String>();
	public static int maxCount;//还能加几张图
	public static int haveCount;//已经加了几张图

	private AlbumListAdapter adapter;
	private List<ImageBean> list;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_phote_album);
		initView();
		initData();
	}


	private void initView(){
		haveCount=getIntent().getIntExtra("haveCount", 0);
		// For example, haveCount 2 gives maxCount 3, which keeps the total at five.
		maxCount=5-haveCount;
		title_btn_right=(Button)findViewById(R.id.title_btn_right);
		listview=(ListView)findViewById(R.id.listview);
		title_btn_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	private void initData() {
		mProgressDialog = ProgressDialog.show(AlbumPhotoActivity.this,
				null, "加载中。。。");
		mProgressDialog.show();
		initImages();

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent,
			                        View view, int position, long id) {
				selecAlbumtList.clear();
				ArrayList<String> data=new ArrayList<>();
				// Row 0 is the all-images entry that getImageBeans puts first. Other rows index
				// into list, which is the same list the adapter shows.
				if (position == 0) {
					data.addAll(alllist);
				} else {
					String path = list.get(position).getFolderName();
					data.addAll(mGruopMap.get(path));
				}
				selecAlbumtList.addAll(data);

				Intent intent = new Intent(AlbumPhotoActivity.this, AlbumSelectActivity.class);
				startActivityForResult(intent, 1);

			}
		});
	}

	/**
	 * Created on the main thread, so handleMessage runs on the UI thread and may touch the views
	 * once the background scan has filled the maps.
	 */
	private Handler handle = new Handler() {

		public void handleMessage(Message msg) {
			mProgressDialog.dismiss();
			list = getImageBeans();
			adapter = new AlbumListAdapter(
					list, AlbumPhotoActivity.this);
			listview.setAdapter(adapter);
			super.handleMessage(msg);
		}

	};

	private void initImages() {

		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			Toast.makeText(AlbumPhotoActivity.this, "暂无外部存储", Toast.LENGTH_SHORT).show();
			return;
		}
		new Thread() {

			@Override
			public void run() {

				Uri mImgUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				ContentResolver mContentResolver = AlbumPhotoActivity.this
						.getContentResolver();

				// Sorted ascending by DATE_MODIFIED, so the first path in every list is the
				// earliest-modified image, and it becomes that row's cover.
				Cursor mCursor = mContentResolver.query(mImgUri, null,
						MediaStore.Images.Media.MIME_TYPE + "=? or "
								+ MediaStore.Images.Media.MIME_TYPE + "=?",
						new String[] { "image/jpeg", "image/png" },
						MediaStore.Images.Media.DATE_MODIFIED);
				if (mCursor != null) {
					while (mCursor.moveToNext()) {

						String path = mCursor.getString(mCursor
								.getColumnIndex(MediaStore.Images.Media.DATA));

						File gruopFile = new File(path).getParentFile();
						String groupDirName = gruopFile.getName();
						if (mGruopMap.containsKey(groupDirName)) {

							ArrayList<String> listt = mGruopMap
									.get(groupDirName);
							listt.add(path);
						} else {
							ArrayList<String> listt = new ArrayList<String>();
							listt.add(path);
							mGruopMap.put(groupDirName, listt);
						}
						alllist.add(path);
					}
					mCursor.close();

					// Sent only after the cursor is fully read and closed, so the handler sees the
					// complete grouping.
					handle.sendEmptyMessage(0);
				}

			};

		}.start();

	}
	private ArrayList<ImageBean> getImageBeans() {

		Iterator<Map.Entry<String, ArrayList<String>>> mKeysIterator = mGruopMap
				.entrySet().iterator();
		ArrayList<ImageBean> list = new ArrayList<ImageBean>();

		// no images at all: no "recent" entry and no folders
		if (alllist.isEmpty()) {
			return list;
		}

		ImageBean mImageBean = new ImageBean();
		mImageBean.setFolderName("最近照片");
		mImageBean.setImageCounts(alllist.size());
		mImageBean.setTopImagePath(alllist.get(0));
		list.add(mImageBean);

		// Folder rows follow HashMap iteration order, which is unsorted. value.get(0) cannot fail,
		// because a folder list is created only when a path is added to it.
		while (mKeysIterator.hasNext()) {
			mImageBean = new ImageBean();
			Map.Entry<String, ArrayList<String>> entry = mKeysIterator.next();
			String key = entry.getKey();
			ArrayList<String> value = entry.getValue();
			mImageBean.setFolderName(key);
			mImageBean.setImageCounts(value.size());
			mImageBean.setTopImagePath(value.get(0));
			list.add(mImageBean);

		}
		return list;
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clearing the static lists here means the next opening starts with no picks and no folder
		// contents.
		if(selectList.size()!=0)
		selectList.clear();
		if(selecAlbumtList.size()!=0)
			selecAlbumtList.clear();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 3 is the code AlbumSelectActivity sets from its confirm button. The picks are returned
		// under "pic" with result code 1.
		if(resultCode==3){
			Intent intent=new Intent();
			setResult(1, intent.putStringArrayListExtra("pic",selectList));
			this.finish();
		}
	}
}
