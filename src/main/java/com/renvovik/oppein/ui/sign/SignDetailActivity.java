/*
 * Shows one person's attendance detail as a pager of record pages with four tab buttons and a
 * previous/next month selector. The static month offset is shared state: the month arrows change
 * it, and the page fragments read it as SignDetailActivity.month each time they build a request.
 * After a month change, monthClick asks the fragment the manager finds for the pager id to reload,
 * passing pageNum. pageNum is kept current by the page listener. Tab clicks and page swipes both
 * go through setTitleBackgroud, so the highlighted button follows the visible page.
 */
package com.renvovik.oppein.ui.sign;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvovik.oppein.R;
import com.renvovik.oppein.adapter.OrderViewPagerAdapter;
import com.renvovik.oppein.imchathx.HxBaseActivity;
import com.renvovik.oppein.utils.OpDateUtils;

/**
 * 考勤详情
 */
public class SignDetailActivity extends HxBaseActivity {

    /**
     * Month offset used by the label and by every fragment request. Because it is static it keeps
     * its value when the activity is closed and reopened. The UI keeps it at 0 or below, because
     * the next-month arrow is hidden at 0. For example, two previous-month clicks give -2.
     */
    public static int month = 0;
    public static int NUM = 1;

    private SignDetailActivity mContext;
    private ViewPager sign_viewpager;
    private TextView sign_date_tv;
    private RelativeLayout sign_date_right_rl;

    private Button work_bt;
    private Button leave_bt;
    private Button evection_bt;
    private Button overtime_bt;
    private int index;

    /**
     * Last page reported by onPageSelected. It stays 0 until the pager reports a page change, and
     * monthClick passes it to loaderData to pick which list to reload.
     */
    private int pageNum;
    private OrderViewPagerAdapter vpAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_detail2);
        mContext = this;

        initView();
        // Defaults to page 0 when the caller passes no index; it is read after initView because
        // initViewPager may call setTitleBackgroud, which uses the buttons.
        index = getIntent().getIntExtra("index", 0);
        initViewPager(index);
    }

    private void initViewPager(int index) {
        sign_viewpager = (ViewPager) findViewById(R.id.sign_viewpager);
        sign_viewpager = (ViewPager) findViewById(R.id.sign_viewpager);
        vpAdapter = new OrderViewPagerAdapter(getSupportFragmentManager(),
                2);
        sign_viewpager.setAdapter(vpAdapter);

        // Swipes reach onPageSelected, which updates pageNum and the tab highlight together.
        sign_viewpager.setOnPageChangeListener(new MyOnPageChangeListener());

        // The pager already starts on page 0, so only a nonzero index needs moving. In that case
        // the highlight is set here directly rather than waiting for the listener.
        if (index != 0) {
            sign_viewpager.setCurrentItem(index);
            setTitleBackgroud(index);

        }
    }

    private void initView() {
        /** 日期初始化  */
        sign_date_tv = (TextView) findViewById(R.id.sign_date_tv);
        sign_date_right_rl = (RelativeLayout) findViewById(R.id.sign_date_right_rl);

        /** title初始化  */
        work_bt = (Button) findViewById(R.id.work_bt);
        leave_bt = (Button) findViewById(R.id.leave_bt);
        evection_bt = (Button) findViewById(R.id.evection_bt);
        overtime_bt = (Button) findViewById(R.id.overtime_bt);
        // The label follows the static offset, so a reopened screen shows whatever month was last
        // chosen.
        sign_date_tv.setText(OpDateUtils.getMonth(month));

        // The next-month arrow is hidden only at offset 0. If the offset is still negative from an
        // earlier visit, the arrow stays visible.
        if (month == 0) {
            sign_date_right_rl.setVisibility(View.GONE);
        }

    }

    /**
     * 月份点击
     */
    public void monthClick(View view) {
        switch (view.getId()) {
            case R.id.sign_date_left_rl:  /** 前一个月   */
                // From 0 this gives -1; because -1 < 0, the next-month arrow becomes visible
                // again.
                month--;
                sign_date_tv.setText(OpDateUtils.getMonth(month));
                if (month < 0) {
                    sign_date_right_rl.setVisibility(View.VISIBLE);
                }
                //重新加载数据
                SignDetalChildFragment f = (SignDetalChildFragment) getSupportFragmentManager().findFragmentById(R.id.sign_viewpager);
                // month is already changed, so the fragment's request reads the new month. pageNum
                // 0 to 3 maps to a first-page request, which resets that list's page counter to 1.
                f.loaderData(pageNum);
                vpAdapter.notifyDataSetChanged();
                break;
            case R.id.sign_date_right_rl:  /**  下一个月   */
                // From -1 this returns to 0, and the arrow is hidden again so the offset cannot go
                // above 0.
                month++;
                sign_date_tv.setText(OpDateUtils.getMonth(month));
                if (month == 0) {
                    sign_date_right_rl.setVisibility(View.GONE);
                }
                //重新加载数据
                SignDetalChildFragment fcc = (SignDetalChildFragment) getSupportFragmentManager().findFragmentById(R.id.sign_viewpager);
                fcc.loaderData(pageNum);
                vpAdapter.notifyDataSetChanged();
                break;
        }
    }

    /**
     * 导航栏的点击事件
     */
    public void signDetailTitle(View view) {
        // Each tab sets the highlight and then moves the pager; when the page actually changes,
        // onPageSelected also runs and records pageNum.
        switch (view.getId()) {
            case R.id.work_bt:  // 出勤记录
                setTitleBackgroud(0);
                sign_viewpager.setCurrentItem(0);
                break;
            case R.id.leave_bt: // 请假记录
                setTitleBackgroud(1);
                sign_viewpager.setCurrentItem(1);
                break;
            case R.id.evection_bt: // 出差记录
                setTitleBackgroud(2);
                sign_viewpager.setCurrentItem(2);
                break;
            case R.id.overtime_bt: // 加班记录
                setTitleBackgroud(3);
                sign_viewpager.setCurrentItem(3);
                break;
        }


    }

    /**
     * 点击导航栏背景变化（ViewPager 切换变化,title变化）
     */
    private void setTitleBackgroud(int title) {
        // 统一
        int backDefault = mContext.getResources().getColor(R.color.transparent);
        int backSelect = mContext.getResources().getColor(R.color.common_title);
        int textDefault = mContext.getResources().getColor(R.color.text_color_black);
        int textSelect = mContext.getResources().getColor(R.color.white);
        // Each case gives one button the title colour with white text and resets the other three.
        // A value outside 0 to 3 leaves all buttons unchanged.
        switch (title) {
            case 0:  // 出勤记录
                work_bt.setBackgroundColor(backSelect);
                work_bt.setTextColor(textSelect);
                leave_bt.setBackgroundColor(backDefault);
                leave_bt.setTextColor(textDefault);
                evection_bt.setBackgroundColor(backDefault);
                evection_bt.setTextColor(textDefault);
                overtime_bt.setBackgroundColor(backDefault);
                overtime_bt.setTextColor(textDefault);
                break;
            case 1:  // 请假记录
                work_bt.setBackgroundColor(backDefault);
                work_bt.setTextColor(textDefault);
                leave_bt.setBackgroundColor(backSelect);
                leave_bt.setTextColor(textSelect);
                evection_bt.setBackgroundColor(backDefault);
                evection_bt.setTextColor(textDefault);
                overtime_bt.setBackgroundColor(backDefault);
                overtime_bt.setTextColor(textDefault);

                break;
            case 2:  // 出差记录
                work_bt.setBackgroundColor(backDefault);
                work_bt.setTextColor(textDefault);
                leave_bt.setBackgroundColor(backDefault);
                leave_bt.setTextColor(textDefault);
                evection_bt.setBackgroundColor(backSelect);
                evection_bt.setTextColor(textSelect);
                overtime_bt.setBackgroundColor(backDefault);
                overtime_bt.setTextColor(textDefault);
                break;
            case 3:  // 加班记录
                work_bt.setBackgroundColor(backDefault);
                work_bt.setTextColor(textDefault);
                leave_bt.setBackgroundColor(backDefault);
                leave_bt.setTextColor(textDefault);
                evection_bt.setBackgroundColor(backDefault);
                evection_bt.setTextColor(textDefault);
                overtime_bt.setBackgroundColor(backSelect);
                overtime_bt.setTextColor(textSelect);
                break;
        }
    }

    private class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageScrolled(int position, float positionOffset,
                                   int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Recorded so a later month change reloads the list on the visible page.
            pageNum = position;  //监听滑动时候POS
            setTitleBackgroud(position);
        }
    }

}
