/*
 * Binds a list of OrderChargeInfo records into rows of fragment_proceeds_item, one row per entry,
 * showing creation time, charge type, amount, pay mode, employee name, audit time and a colored
 * status label. getView reuses a recycled row through the ViewHolder stored in its tag. Both
 * timestamps go through CommonUtils.getfromatDate5, falling back to the raw string when formatting
 * throws.
 */
package com.renvovik.oppein.adapter;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renvovik.oppein.R;
import com.renvovik.oppein.entity.OrderChargeInfo;
import com.renvovik.oppein.utils.CommonUtils;

import java.math.BigDecimal;
import java.util.List;

/**
 * 成单清单数据适配器
 */
@SuppressLint("NewApi")
public class OrderProceedsAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	/**
	 * Held by reference, not copied. getCount and getView read it live, so changes to it show once
	 * the adapter is notified.
	 */
	private List<OrderChargeInfo> list;
    private Context mContext;

	public OrderProceedsAdapter(Context context, List<OrderChargeInfo> proceeds) {
		inflater = LayoutInflater.from(context);
		this.list = proceeds;
        // Kept to load the status label drawables in getView.
        this.mContext = context;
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
		// The id is the row position itself, so an id does not follow a record when the list
		// changes.
		return position;
	}

	@SuppressLint("NewApi")
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
	public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
		// A row is inflated only when no recycled view is offered. Its holder goes into the tag,
		// so later reuse skips the findViewById lookups.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.fragment_proceeds_item,
			        null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
		    holder = (ViewHolder) convertView.getTag();
		}

		OrderChargeInfo info = list.get(position);

        String cTimeString;
        try {
            // If the create time cannot be formatted, the exception is swallowed and the
            // unformatted value is shown instead.
            cTimeString = CommonUtils.getfromatDate5(info.getCreateTime());
        } catch (Exception e) {
            cTimeString = info.getCreateTime();
        }
		holder.pro_time_tv.setText(cTimeString);

		String statuString = info.getStatus();
		// Only the codes 00, 01 and 02 set the label and its gray, green or red background. Any
		// other status leaves the text and background the recycled row already had.
		if("00".equals(statuString)){
			holder.pro_statu_tv.setText("未审核");
            holder.pro_statu_tv.setBackground(mContext.getResources().getDrawable(R.drawable.order_management_center_label_gray));
		}else if("01".equals(statuString)){
			holder.pro_statu_tv.setText("已审核");
            holder.pro_statu_tv.setBackground(mContext.getResources().getDrawable(R.drawable.order_management_center_label_green));
		}else if("02".equals(statuString)){
			holder.pro_statu_tv.setText("已审核未回款");
            holder.pro_statu_tv.setBackground(mContext.getResources().getDrawable(R.drawable.order_management_center_label_red));
		}

		holder.pro_name_tv.setText(info.getChargeType());
		// toPlainString writes the amount without exponent notation, so a value held as 1E+3 shows
		// as ¥1000.
		holder.pro_money_tv.setText("¥"+new BigDecimal(info.getAmount()).toPlainString());
		holder.pro_type_tv.setText(info.getPayMode());
		holder.approval_men_tv.setText(info.getEmpName());

        String aTimeString;
        try {
            aTimeString = CommonUtils.getfromatDate5(info.getAuditTime());
        } catch (Exception e) {
            aTimeString = info.getAuditTime();
        }
        holder.approval_time_tv.setText(aTimeString);
		return convertView;
	}

    /**
     * Caches the seven TextViews of one row, looked up once when the row is inflated.
     */
    private class ViewHolder {
        public TextView pro_time_tv;
        public TextView pro_name_tv;
        public TextView pro_money_tv;
        public TextView pro_type_tv;
        public TextView pro_statu_tv;
        public TextView approval_men_tv;
        public TextView approval_time_tv;

        ViewHolder(View view) {
            pro_time_tv = (TextView) view.findViewById(R.id.pro_time_tv);
            pro_name_tv = (TextView) view.findViewById(R.id.pro_name_tv);
            pro_money_tv = (TextView) view.findViewById(R.id.pro_money_tv);
            pro_type_tv = (TextView) view.findViewById(R.id.pro_type_tv);
            pro_statu_tv = (TextView) view.findViewById(R.id.pro_statu_tv);
            approval_men_tv = (TextView) view.findViewById(R.id.approval_men_tv);
            approval_time_tv = (TextView) view.findViewById(R.id.approval_time_tv);
        }
    }
}
