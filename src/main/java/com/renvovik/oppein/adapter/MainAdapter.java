/*
 * Fills a grid of main-menu entries from maps that hold an icon resource, a label and a status,
 * and overlays a corner badge chosen by status. The notice, question and message entries are
 * recognised by their icon resource, and each shows an unread count read from OppeInApp's
 * notification map. Views are looked up again on every bind, through one Holder kept as a field.
 */
package com.renvovik.oppein.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvovik.oppein.OppeInApp;
import com.renvovik.oppein.R;
import com.renvovik.oppein.utils.CheckUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MainAdapter extends BaseAdapter implements View.OnClickListener{
	 private Context mContext;
     private List<HashMap<String, Object>> list;
	/**
	 * The list is stored as given, and getCount treats a null list as empty.
	 */
	public MainAdapter(Context context,List<HashMap<String, Object>> list){
		mContext=context;
		this.list=list;
		if(list==null){
			list = new ArrayList<HashMap<String,Object>>();
		}
		inflater=LayoutInflater.from(context);
		
	}
	private LayoutInflater inflater;
	private Holder holder;
	
	
	@Override
	public int getCount() {
		// A null list yields zero rows, so getView is never reached for it.
		return list==null?0:list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		// A Holder is created only when a new row is inflated, and a recycled row reuses the
		// field's Holder. All four views are found again below in both cases, so the Holder is
		// always filled from the row being bound.
		if(convertView==null){
			holder=new Holder();
			convertView=inflater.inflate(R.layout.main_grid_item, null);
			convertView.setTag(convertView);
		}else{
			convertView.getTag();
		}
		
		holder.itemImage = (ImageView)convertView.findViewById(R.id.itemImage);
		holder.itemImage2 = (ImageView)convertView.findViewById(R.id.itemImage2);
		holder.itemText = (TextView)convertView.findViewById(R.id.itemText);
		holder.tv_num = (TextView)convertView.findViewById(R.id.tv_num);
		
		HashMap<String, Object> map=list.get(position);
		
		// itemImage must map to an Integer drawable id and itemText to a String. Other types fail
		// the cast with ClassCastException.
		holder.itemImage.setBackgroundResource((Integer) map.get("itemImage"));
		holder.itemText.setText((String) map.get("itemText"));
		
		String st = (String) map.get("itemStatus");
		// The status string replaces the tag set at inflation, so the row's tag ends up holding
		// the status.
		convertView.setTag(st);
		
		// Status "1" shows the maintenance badge and "2" the new badge. Anything else, null
		// included, gets a transparent background.
		if("1".equals(st)){
			 holder.itemImage2.setBackgroundResource(R.drawable.main_tain);//维修维护
		 }else if("2".equals(st)){
			 holder.itemImage2.setBackgroundResource(R.drawable.main_new);//最新
		 }else{
			 holder.itemImage2.setBackgroundResource(R.color.transparent);//透明
		 }
		
		// 多个方面通知 提问 公告 消息
		String questionID =(String) OppeInApp.getMapMainNotifi("questionID");
		// The counts are read as strings from OppeInApp's notification map. An empty or null value
		// leaves tv_num as it was.
		String noticeID = (String) OppeInApp.getMapMainNotifi("noticeID");
		String msgID = (String) OppeInApp.getMapMainNotifi("msgID");
		// 公告
		if (!CheckUtils.isEmpty(noticeID) && (Integer) map.get("itemImage") == R.drawable.main_notice_center) {
			if (!"0".equals(noticeID)) {
				holder.tv_num.setVisibility(View.VISIBLE);
				holder.tv_num.setText(noticeID);
				holder.tv_num.setBackgroundResource(R.drawable.main_num_bg);
			} else {
				holder.tv_num.setVisibility(View.GONE);
			}
		}
		// 提问
		if (!CheckUtils.isEmpty(questionID) && (Integer) map.get("itemImage") == R.drawable.main_problem_folder) {
			if (!"0".equals(questionID)) {
				holder.tv_num.setVisibility(View.VISIBLE);
				holder.tv_num.setText(questionID);
				holder.tv_num.setBackgroundResource(R.drawable.main_num_bg);
			} else {
				holder.tv_num.setVisibility(View.GONE);
			}
		}

		// 消息
		if (!CheckUtils.isEmpty(msgID) && (Integer) map.get("itemImage") == R.drawable.main_my_message) {
			if (!"0".equals(msgID)) {
				holder.tv_num.setVisibility(View.VISIBLE);
				holder.tv_num.setText(msgID);
				holder.tv_num.setBackgroundResource(R.drawable.main_num_bg);
			} else {
				holder.tv_num.setVisibility(View.GONE);
			}
		}
		
		return convertView;
	}
	
	class Holder{
		ImageView itemImage;
		ImageView itemImage2;
		TextView itemText,tv_num;
	}
	@Override
	public void onClick(View v) {
		// The itemText case has no body, so no click id leads to any action.
		switch (v.getId()) {
		case R.id.itemText:
			
			break;

		default:
			break;
		}
	}

}
