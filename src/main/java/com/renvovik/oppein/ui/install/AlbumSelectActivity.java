/*
 * Shows one folder's images in a grid and lets the user toggle each one in or out of the shared
 * selection. It reads the images from the static AlbumPhotoActivity.selecAlbumtList and records
 * picks in the static AlbumPhotoActivity.selectList, so nothing passes through the intent. The
 * confirm button finishes with result code 3, and AlbumPhotoActivity then returns the selection.
 * The other buttons finish without that code and leave the picks in selectList for the next
 * folder.
 */
package com.renvovik.oppein.ui.install;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.renvovik.oppein.R;
import com.renvovik.oppein.adapter.AlbumSelectAdapter;

public class AlbumSelectActivity extends Activity {

	private AlbumSelectAdapter adapter;
	private GridView child_grid;
	private Button send;
	private RelativeLayout back;
	private Button title_btn_right;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.album_select_activity);
		initView();
	}

	private void initView() {
		send = (Button) findViewById(R.id.send);
		// The label counts the images already attached plus those picked. For example, haveCount 2
		// with one pick shows 3.
		int sum = AlbumPhotoActivity.selectList.size() + AlbumPhotoActivity.haveCount;
		send.setText("确定(" + sum + ")");
		back = (RelativeLayout) findViewById(R.id.back);
		title_btn_right = (Button) findViewById(R.id.title_btn_right);
		child_grid = (GridView) findViewById(R.id.child_grid);
		back.setVisibility(View.VISIBLE);

		// The adapter receives the same list objects, so notifyDataSetChanged after a toggle shows
		// the new picks.
		adapter = new AlbumSelectAdapter(AlbumPhotoActivity.selecAlbumtList, AlbumPhotoActivity.selectList,this);
		child_grid.setAdapter(adapter);

		child_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				String path = AlbumPhotoActivity.selecAlbumtList.get(position);
				if (AlbumPhotoActivity.selectList.contains(path)) {
					AlbumPhotoActivity.selectList.remove(path);
				} else {
					// Removing a pick is always allowed, but adding one stops at maxCount. With
					// haveCount 2, maxCount is 3, so a fourth pick is refused with a toast.
					if (AlbumPhotoActivity.selectList.size() < AlbumPhotoActivity.maxCount) {
						AlbumPhotoActivity.selectList.add(path);
					} else {
						Toast.makeText(AlbumSelectActivity.this, "至多添加五张图片！", Toast.LENGTH_SHORT).show();
					}
				}
				adapter.notifyDataSetChanged();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						int sum = AlbumPhotoActivity.selectList.size() + AlbumPhotoActivity.haveCount;
						send.setText("确定(" + sum + ")");
					}
				});
			}
		});
		title_btn_right.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(3);
				finish();
			}
		});

	}
}
