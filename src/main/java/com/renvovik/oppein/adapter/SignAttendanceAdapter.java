/*
 * Shows attendance rows in one of two modes fixed at construction, both on activity_sign_item:
 * param 0 lists sign-in days from SignDetailListInfo, and param 1 lists leave records from
 * SignDetailLeavaInfo. In sign mode, FormatTime turns the actual morning and afternoon sign times
 * into a date, weekday and two clock times. setTimeColor then compares each clock time against the
 * day's standard time to flag a late arrival or an early leave. Leave mode shows the start and end
 * times with the approval image, and hides the date and weekday.
 */
package com.renvovik.oppein.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.renvovik.oppein.R;
import com.renvovik.oppein.entity.SignDetailLeavaInfo;
import com.renvovik.oppein.entity.SignDetailListInfo;
import com.renvovik.oppein.utils.CommonUtils;
import com.renvovik.oppein.utils.OpDateUtils;

import java.util.List;

public class SignAttendanceAdapter extends BaseAdapter{
    /**
     * The element type depends on mParam. Each row is cast to SignDetailListInfo in mode 0 or
     * SignDetailLeavaInfo in mode 1, so a list of the other type fails with ClassCastException
     * when that row is drawn.
     */
    private List<?> infos;
    private Context mContext;
    /**
     * Fixed for the adapter's life, so every row uses the same mode and visibility set by one mode
     * never needs undoing on a recycled row.
     */
    private int mParam;
    public SignAttendanceAdapter(List<?> list, Context context, int param) {
        this.infos = list;
        this.mContext = context;
        this.mParam = param;
    }

    @Override
    public int getCount() {
        return infos.size();
    }

    @Override
    public Object getItem(int position) {
        return infos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        HolderView holderView;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_sign_item,null);
            holderView = new HolderView(convertView);
            convertView.setTag(holderView);
        }else{
            holderView = (HolderView) convertView.getTag();
        }
        // Any value other than 0 or 1 returns the inflated row without binding any data to it.
        if(0 == mParam){
            //签到
            signNode(position, holderView);
        }else if(1 == mParam){
            //请假
            signLeave(position, holderView);
        }

        return convertView;
    }

    /**
     * 请假
     * @param position
     * @param holderView
     */
    private void signLeave(int position, HolderView holderView) {
        SignDetailLeavaInfo sdlInfo = (SignDetailLeavaInfo) infos.get(position);

        String morningTime = sdlInfo.getStartTime();
        String afternoonTime = sdlInfo.getEndTime();

        String morTime = null;
        String aftTime = null;
        // If formatting the start time throws, both values stay null. If only the end time throws,
        // the start is shown and the end stays null.
        try {
            morTime = CommonUtils.getfromatDate8(morningTime);
            aftTime = CommonUtils.getfromatDate8(afternoonTime);
        } catch (Exception e) {
            e.printStackTrace();
        }

        holderView.sign_item_mtime_tv.setText(morTime);
        holderView.sign_item_atime_tv.setText(aftTime);

        // Leave rows show the approval image and drop the date and weekday columns.
        holderView.sign_approval_img.setVisibility(View.VISIBLE);
        holderView.sign_item_date_tv.setVisibility(View.GONE);
        holderView.sign_item_week_tv.setVisibility(View.GONE);

    }

    /**
     * 签到
     * @param position
     * @param holderView
     */
    private void signNode(int position, HolderView holderView) {
        SignDetailListInfo sdlInfo = (SignDetailListInfo) infos.get(position);

        // The UpSign and DownSign values are the actual sign times. The UpTime and DownTime values
        // formatted below are the standard times those are judged against.
        String morningTime = sdlInfo.getUpSignTime();
        String afternoonTime = sdlInfo.getDownSignTime();

        String morTime = null;
        String aftTime = null;
        try {
            morTime = CommonUtils.getfromatDate11(sdlInfo.getUpTime());
            aftTime = CommonUtils.getfromatDate11(sdlInfo.getDownTime());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // invoke must run before the getters, which otherwise return null.
        FormatTime formatTime = new FormatTime(morningTime, afternoonTime).invoke();
        String time = formatTime.getTime();
        String weekTime = formatTime.getWeekTime();
        String mTime = formatTime.getmTime();
        String aTime = formatTime.getaTime();

        holderView.sign_item_date_tv.setText(time);

        holderView.sign_item_week_tv.setText(weekTime);

        holderView.sign_item_mtime_tv.setText(mTime);

        holderView.sign_item_atime_tv.setText(aTime);

        // The morning time is checked as mode 0 for lateness, the afternoon time as mode 1 for
        // leaving early.
        setTimeColor(morTime,mTime,holderView.sign_item_mtime_tv,0,position);
        setTimeColor(aftTime,aTime,holderView.sign_item_atime_tv,1,position);
        // Row 0 is drawn in black and later rows in grey, both for the date and weekday here and
        // for on-time clock times in setTimeColor.
        if(position == 0){
            holderView.sign_item_date_tv.setTextColor(mContext.getResources().getColor(R.color.text_color_black));
            holderView.sign_item_week_tv.setTextColor(mContext.getResources().getColor(R.color.text_color_black));
        }else{
            holderView.sign_item_date_tv.setTextColor(mContext.getResources().getColor(R.color.text_grey));
            holderView.sign_item_week_tv.setTextColor(mContext.getResources().getColor(R.color.text_grey));
        }
    }

    /**
     * 设置签到时间颜色
     * @param timeStandard 标准时间：如上午9:10
     * @param tim 实际时间 如上午8:00 9:10 10:00
     * @param tv
     * @param mor_aft 0 上午签到 ；1 下午签到
     * @param position
     */
    private void setTimeColor(String timeStandard, String tim, TextView tv, int mor_aft, int position) {

        // Colons are stripped and the rest compared as integers, so both strings must share the
        // same digit layout. For example, a standard of 9:10 becomes 910 and an actual 9:25
        // becomes 925, which is later and turns the morning time viewfinder_laser colored. In the
        // afternoon, 17:30 against 17:00 gives 1730 ≥ 1700 and keeps the normal color.
        try {
            String standardDigits = timeStandard.replace(":","");
            String actualDigits = tim.replace(":","");

            int standard = Integer.valueOf(standardDigits);
            int actual = Integer.valueOf(actualDigits);

            if(0 == mor_aft){
                //是否上午迟到
                if(actual <= standard){
                    if(position == 0){
                        tv.setTextColor(mContext.getResources().getColor(R.color.text_color_black));
                    }else{
                        tv.setTextColor(mContext.getResources().getColor(R.color.text_grey));
                    }
                }else{
                    tv.setTextColor(mContext.getResources().getColor(R.color.viewfinder_laser));
                }
            }else if(1 == mor_aft){
                //是否下午早退
                if(actual >= standard){
                    if(position == 0){
                        tv.setTextColor(mContext.getResources().getColor(R.color.text_color_black));
                    }else{
                        tv.setTextColor(mContext.getResources().getColor(R.color.text_grey));
                    }
                }else{
                    tv.setTextColor(mContext.getResources().getColor(R.color.viewfinder_laser));
                }
            }

        } catch (Exception e) {
            // A null, empty or non-numeric time, such as the empty string FormatTime gives for a
            // missing sign, throws above and leaves the text color as it was from the row's
            // previous binding. A mor_aft other than 0 or 1 also changes nothing.
            e.printStackTrace();
        }

    }

    /**
     * 转换时间格式
     */
    private class FormatTime {
        private String morningTime;
        private String afternoonTime;
        /**
         * Outputs filled by invoke: the date, the morning clock time, the afternoon clock time and
         * the weekday.
         */
        private String time;
        private String mTime;
        private String aTime;
        private String weekTime;


        public FormatTime(String morningTime, String afternoonTime) {
            this.morningTime = morningTime;
            this.afternoonTime = afternoonTime;
        }

        public String getTime() {
            return time;
        }

        public String getmTime() {
            return mTime;
        }

        public String getaTime() {
            return aTime;
        }

        public String getWeekTime() {
            return weekTime;
        }

        public FormatTime invoke() {
            // When the morning sign is present, date, morning time and weekday all come from it. A
            // date that fails to format falls back to the raw string, while a clock time that
            // fails becomes empty.
            if(!TextUtils.isEmpty(morningTime)){
                try {
                    time = CommonUtils.getfromatDate3(morningTime);
                } catch (Exception e) {
                    time = morningTime;
                }
                try {
                    mTime = CommonUtils.getfromatDate11(morningTime);
                } catch (Exception e) {
                    mTime =  "";
                }
                weekTime = OpDateUtils.getWeek(morningTime);
            }else{
                time = "";
                mTime = "";
                weekTime = "";
            }

            if(!TextUtils.isEmpty(afternoonTime)){
                // Date and weekday come from the afternoon only when the morning left them empty.
                // So a day with only an afternoon sign gets time, weekTime and aTime from the
                // afternoon, with mTime empty.
                if(TextUtils.isEmpty(time)){
                    try {
                        time = CommonUtils.getfromatDate3(afternoonTime);
                    } catch (Exception e) {
                        time = afternoonTime;
                    }
                }
                if(TextUtils.isEmpty(weekTime)){
                    weekTime = OpDateUtils.getWeek(afternoonTime);
                }
                try {
                    aTime = CommonUtils.getfromatDate11(afternoonTime);
                } catch (Exception e) {
                    aTime = "";
                }
            }else{
                aTime = "";
            }
            // Returns itself so construction and invoke can be chained in one expression.
            return this;
        }
    }

    /**
     * holder布局
     */
    class HolderView{
        private ImageView sign_approval_img;
        private TextView sign_item_week_tv;
        private TextView sign_item_mtime_tv;
        private TextView sign_item_date_tv;
        private TextView sign_item_atime_tv;

        /**
         * Finds the five row views once per inflation. The approval image is only made visible in
         * leave mode.
         */
        HolderView(View view) {
            sign_item_date_tv = (TextView) view.findViewById(R.id.sign_item_date_tv);
            sign_item_week_tv = (TextView) view.findViewById(R.id.sign_item_week_tv);
            sign_item_atime_tv = (TextView) view.findViewById(R.id.sign_item_atime_tv);
            sign_item_mtime_tv = (TextView) view.findViewById(R.id.sign_item_mtime_tv);
            sign_approval_img = (ImageView)view.findViewById(R.id.sign_approval_img);
        }
    }
}
