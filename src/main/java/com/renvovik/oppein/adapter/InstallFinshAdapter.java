/*
 * Shows a list of InstallreprotInfo records, one row per record with customer name, phone, address
 * and branch name, reusing rows through a ViewHolder stored as the view tag. The constructor
 * stores the passed list itself, so getCount and getView read whatever it holds at call time.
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
import com.renvovik.oppein.entity.InstallreprotInfo;

import java.util.List;

/***
 * 安装已完成
 ***/
@SuppressLint("NewApi")
public class InstallFinshAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private Context mContext;
    private List<InstallreprotInfo> list;

    public InstallFinshAdapter(Context context, List<InstallreprotInfo> installs) {
        inflater = LayoutInflater.from(context);
        mContext = context;
        this.list = installs;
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
        return position;
    }

    /**
     * Inflates install_finish_item only when there is no row to recycle and caches its views in a
     * ViewHolder tag; a recycled row only gets new text.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.install_finish_item, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        InstallreprotInfo installInfo = list.get(position);
        holder.name.setText(installInfo.getCustName());
        holder.phone.setText(installInfo.getPhone());
        holder.address.setText(installInfo.getAddress());
        // The branch name is shown in the approval_designer_tv view.
        holder.approval_designer_tv.setText(installInfo.getBranchName());
        return convertView;
    }

    /**
     * Holds the four text views looked up once per inflated row, so getView skips findViewById on
     * recycled rows.
     */
    private static class ViewHolder {
        public TextView name;
        public TextView phone;
        public TextView address;
        public TextView approval_designer_tv;

        ViewHolder(View view) {
            name = (TextView) view.findViewById(R.id.approval_name_tv);
            phone = (TextView) view.findViewById(R.id.approval_phone_tv);
            address = (TextView) view.findViewById(R.id.approval_addr_tv);
            approval_designer_tv = (TextView) view.findViewById(R.id.approval_designer_tv);
        }


    }

}
