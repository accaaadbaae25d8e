/*
 * Binds a list of TrainingInfo rows to list items, reusing each inflated row through a ViewHolder
 * kept in the view's tag. Each row gets its title, formatted time, address and trainer. Only when
 * the adapter type is 1 or 2 does the numeric status choose the button's label and background. The
 * button carries the training id as its tag, and for statuses -1 and 0 it gets the one click
 * listener passed in, so that listener tells rows apart by the tag.
 */
package com.renvovik.oppein.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.renvovik.oppein.R;
import com.renvovik.oppein.entity.TrainingInfo;
import com.renvovik.oppein.utils.CommonUtils;

import java.util.List;

/**
 * 培训列表
 */
@SuppressLint("NewApi")
public class TrainingAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<TrainingInfo> list;
    private Context mContext;
    private View.OnClickListener mOnClickListener;
    /**
     * Only 1 and 2 make getView style the status button; any other value leaves the button
     * untouched.
     */
    private int mType;


    public TrainingAdapter(Context context, List<TrainingInfo> trainings, int type,
                           View.OnClickListener onClickListener) {
        this.inflater = LayoutInflater.from(context);
        this.mContext = context;
        // The caller's list is kept by reference, so items it adds or removes show after
        // notifyDataSetChanged.
        this.list = trainings;
        this.mType = type;
        mOnClickListener = onClickListener;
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
        // Ids are positions, so an id names a different training once the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // The holder saves the findViewById lookups on rows the ListView hands back for reuse.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.frament_train_item, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        TrainingInfo trainInfo = list.get(position);
        holder.train_name_tv.setText(trainInfo.getTitle());
        String time;
        try {
            // If the formatter throws on this value, the raw time string is shown instead.
            time = CommonUtils.getfromatDate10(trainInfo.getTrainTime());
        } catch (Exception e) {
            time = trainInfo.getTrainTime();
        }
        holder.train_time_tv.setText(time);
        holder.train_addr_tv.setText(trainInfo.getAddress());
        holder.trainer_tv.setText(trainInfo.getTrainer());
        // The tag lets the shared click listener read which training the tapped button belongs to.
        holder.train_img.setTag(trainInfo.getId());
        int status = -1;
        try {
            // A non-numeric or null status falls back to -1, the not-booked case: "1" gives 1,
            // while "abc" gives -1.
            status = Integer.valueOf(trainInfo.getStatus());
        } catch (NumberFormatException e) {
            status = -1;
        }
        // A recycled row may still show the sign label of the row it showed before.
        holder.train_sign_tv.setVisibility(View.GONE);
        if (mType == 1 || mType == 2) {
            // Statuses outside -1 to 3 match no case and keep whatever the button last showed.
            switch (status) {
                case -1:// 未预约
                    holder.train_img.setText("预约");
                    holder.train_img.setBackground(mContext.getResources().getDrawable(
                            R.drawable.login_btn_on));
                    holder.train_img.setOnClickListener(mOnClickListener);
                    break;
                // Status 0 shows the cancel label and keeps the same listener, so a tap here
                // reaches the same handler as booking.
                case 0:
                    holder.train_img.setText("取消预约");
                    holder.train_img.setBackground(mContext.getResources().getDrawable(
                            R.drawable.login_btn_on));
                    holder.train_img.setOnClickListener(mOnClickListener);
                    break;
                case 1:
                    // Statuses 1 and 2 set no listener of their own.
                    holder.train_img.setText("已预约");
                    holder.train_img.setBackground(mContext.getResources().getDrawable(
                            R.drawable.button_dise));
                    break;
                case 2:
                    holder.train_img.setText("已驳回");
                    holder.train_img.setBackground(mContext.getResources().getDrawable(
                            R.drawable.chat_press_speak_btn_pressed));
                    break;
                // A signed row shows the sign label and a button as inflated, blank.
                case 3:
                    holder.train_img.setText("");
                    holder.train_img.setBackground(null);
                    holder.train_sign_tv.setVisibility(View.VISIBLE);
                    break;
            }
        }
        return convertView;
    }

    private static class ViewHolder {
        public TextView train_name_tv, train_sign_tv, train_time_tv,
                train_addr_tv, trainer_tv, train_img;

        ViewHolder(View view) {
            train_name_tv = (TextView) view.findViewById(R.id.train_name_tv);
            train_sign_tv = (TextView) view.findViewById(R.id.train_sign_tv);
            train_time_tv = (TextView) view.findViewById(R.id.train_time_tv);
            train_addr_tv = (TextView) view.findViewById(R.id.train_addr_tv);
            trainer_tv = (TextView) view.findViewById(R.id.trainer_tv);
            train_img = (TextView) view.findViewById(R.id.train_img);
        }
    }

}
