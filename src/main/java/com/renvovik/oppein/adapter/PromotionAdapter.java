/*
 * Lists promotions, each row showing a bracketed title, an activity time range built by
 * CheckUtils.StringtoDate, a summary and a validity image. Unlike the other list adapters, getView
 * inflates promotion_item afresh on every call and ignores convertView. Each row therefore starts
 * from the layout's defaults, and the shared holder field only ever refers to the most recently
 * built row.
 */
package com.renvovik.oppein.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvovik.oppein.R;
import com.renvovik.oppein.entity.Promotion;
import com.renvovik.oppein.utils.CheckUtils;

import java.util.ArrayList;
import java.util.List;

public class PromotionAdapter extends BaseAdapter {

    /**
     * 数据源
     */
    private List<Promotion> list;

    private LayoutInflater inflater;

    /**
     * 列表项视图
     */
    private Holder holder;

    public PromotionAdapter(Context context, List<Promotion> list) {
        this.list = list;
        if (list == null)
            list = new ArrayList<Promotion>();
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // Returns 0 when the stored list is null, so an adapter constructed with a null list shows
        // no rows.
        return list != null ? list.size() : 0;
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
        holder = new Holder();
        View view = inflater.inflate(R.layout.promotion_item, null);
        holder.tvTitle = (TextView) view.findViewById(R.id.tv_title);
        holder.tvTime = (TextView) view.findViewById(R.id.tv_time);
        holder.isValid = (ImageView) view.findViewById(R.id.pro_isValid);
        holder.summary = (TextView) view.findViewById(R.id.tv_summary);
        view.setTag(view);
        // The entry itself may be null, so every field below checks it first. A missing begin or
        // end date leaves only the label text.
        Promotion pm = list.get(position);
        if (pm != null && !CheckUtils.isEmpty(pm.getBeginDate()) && !CheckUtils.isEmpty(pm.getEndDate())) {
            holder.tvTime.setText("活动时间  ："+CheckUtils.StringtoDate(pm.getBeginDate(), pm.getEndDate()));
        }else{
            holder.tvTime.setText("活动时间  ：");
        }
        // The validity image is only ever made visible here. Because the row is freshly inflated,
        // rows with any other value keep the layout's default visibility.
        if(pm != null && !CheckUtils.isEmpty(pm.getIsValid()) && pm.getIsValid().equals("1")){
            holder.isValid.setVisibility(View.VISIBLE);
        }
        if(pm != null && !CheckUtils.isEmpty(pm.getSummary())){
            holder.summary.setText(pm.getSummary());
        }
        if (pm != null && !CheckUtils.isEmpty(pm.getPromName())) {
            // When CheckUtils.checkbyte returns true, the name is cut to its first eight
            // characters plus an ellipsis, so ABCDEFGHIJ is shown as 【ABCDEFGH...】. Otherwise the
            // full name is bracketed.
            if(CheckUtils.checkbyte(pm.getPromName())){
                String sum= pm.getPromName().substring(0, 8);
                holder.tvTitle.setText("【"+sum+"...】");
            }else {
                holder.tvTitle.setText("【"+pm.getPromName()+"】");
            }
        }
        return view;
    }

    /**
     * 列表项控件
     */
    class Holder {
        TextView tvTitle;
        TextView tvTime;
        ImageView isValid;
        TextView summary;
    }
}
