/*
 * Lists the user's questions with customer name, phone, an urgency tag, description, visit time
 * and address. Rows are recycled through a ViewHolder tag, and every text field is set on both its
 * filled and its empty branch, showing 暂无 when empty, so no value carries over from a reused row.
 * The visit time is converted from the CheckUtils.format1 pattern to format7 before display.
 */
package com.renvovik.oppein.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.renvovik.oppein.R;
import com.renvovik.oppein.entity.MyQuestion;
import com.renvovik.oppein.utils.CheckUtils;

import java.util.List;

/**
 * Description : 我的问题数据适配器
 */
public class QuestionAdapter extends ArrayAdapter<MyQuestion> {
	private LayoutInflater mInflater;
	/**
	 * The same list instance that is handed to ArrayAdapter, read directly by getCount and
	 * getView.
	 */
	private List<MyQuestion> list;

	public QuestionAdapter(Context context, List<MyQuestion> objects) {
		super(context,1, objects);
		mInflater = LayoutInflater.from(context);
		this.list = objects;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public MyQuestion getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift when items are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
		// A row is inflated only when no recycled view is offered. The holder kept in its tag is
		// reused afterwards.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.listitem_question,
			        null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		MyQuestion mq = list.get(position);
		if (!CheckUtils.isEmpty(mq.getCustName())) {
			holder.name.setText(mq.getCustName());
		} else {
			holder.name.setText("暂无");
		}
		if (!CheckUtils.isEmpty(mq.getPhone())) {
			holder.phoneNum.setText(mq.getPhone());
		} else {
			holder.phoneNum.setText("暂无");
		}
		// With both status and urgency non-empty, "0" hides the tag and any other value shows
		// 紧急. Otherwise the tag is hidden, as in a new row.
		if (!CheckUtils.isEmpty(mq.getStatus()) && !CheckUtils.isEmpty(mq.getUrgency())) {
			if (mq.getUrgency().equals("0")) {
				holder.urgency.setVisibility(View.GONE);
			} else {
				holder.urgency.setVisibility(View.VISIBLE);
				holder.urgency.setText("紧急");
			}
		} else {
			holder.urgency.setVisibility(View.GONE);
		}
		if (!CheckUtils.isEmpty(mq.getDescribe())) {
			holder.context.setText(mq.getDescribe());
		} else {
			holder.context.setText("暂无");
		}
		// An empty visit time shows 暂无 without calling the date conversion.
		if (!CheckUtils.isEmpty(mq.getVisitDt())) {
			String timeStr = CheckUtils.StringtoDateByFormat(mq.getVisitDt(), CheckUtils.format1, CheckUtils.format7);
			holder.time.setText(timeStr);
		} else {
			holder.time.setText("暂无");
		}
		if (!CheckUtils.isEmpty(mq.getAddress())) {
			holder.address.setText(mq.getAddress());
		} else {
			holder.address.setText("暂无");
		}

		return convertView;
	}

    /**
     * holder布局
     */
    private static class ViewHolder {
		public TextView name;
		public TextView phoneNum;
		public TextView urgency;
		public TextView context;
		public TextView time;
		public TextView address;

        /**
         * Looks up the six row views once per inflation. The urgency tag is the view with id
         * urgent, and the phone text is the view with id phonenum.
         */
        ViewHolder(View view) {
            name = (TextView) view.findViewById(R.id.name);
            phoneNum = (TextView) view.findViewById(R.id.phonenum);
            urgency = (TextView) view.findViewById(R.id.urgent);
            context = (TextView) view.findViewById(R.id.context);
            time = (TextView) view.findViewById(R.id.time);
            address = (TextView) view.findViewById(R.id.address);
        }

	}

}
