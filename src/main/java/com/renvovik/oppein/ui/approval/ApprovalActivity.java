/*
 * Runs the approval home screen, where two title-bar captions act as tabs that swap the
 * child_fragment container between ApprovalPendingFragment and Approvedfragment. onCreate binds
 * the views in findView and then wires the tabs in init, which must come second because it uses
 * mTitleBarView. A tab's enabled flag doubles as its selection state: the tab on show is disabled
 * and the other is enabled.
 */
package com.renvovik.oppein.ui.approval;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.renvovik.oppein.R;
import com.renvovik.oppein.imchathx.HxBaseActivity;
import com.renvovik.oppein.widget.TitleBarView;

/**
 * 审批主页面
 *
 */
public class ApprovalActivity extends HxBaseActivity {
    private static final String TAG = "ApprovalActivity";
    private Context mContext;
    private TitleBarView mTitleBarView;
    private ApprovalActivity instance;
    /**返回描述**/
    private TextView back_decribe;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_adressbook);
        mContext = this;
        instance = this;
        findView();
        init();
    }

    /**
     * 获取主界面相关
     */
    private void findView() {
        mTitleBarView = (TitleBarView) findViewById(R.id.title_bar);
        back_decribe = (TextView) findViewById(R.id.back_decribe);
        back_decribe.setVisibility(View.VISIBLE);
        back_decribe.setText("主界面");
        mTitleBarView.setCommonTitle(View.VISIBLE, View.GONE, View.VISIBLE, View.GONE);
        // Back icon plus the two tab captions: the left one for pending items and the right one
        // for approved items, which init attaches listeners to.
        mTitleBarView.setBtnLeft(R.drawable.forget_back);
        mTitleBarView.setTitleLeft(R.string.approval_left);
        mTitleBarView.setTitleRight(R.string.approval_right);
    }

    private int currentTabIndex;

    /**
     * 页面初始化处理逻辑
     */
    private void init() {
        mTitleBarView.getTitleLeft().setOnClickListener(new View.OnClickListener() {
            @SuppressLint("NewApi")
            @Override
            public void onClick(View v) {
                // Acting only while the tab is enabled makes a tap on the tab already shown a
                // no-op, so its fragment is not rebuilt; each switch creates a fresh fragment.
                if (mTitleBarView.getTitleLeft().isEnabled()) {
                    mTitleBarView.getTitleLeft().setEnabled(false);
                    mTitleBarView.getTitleRight().setEnabled(true);
                    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                    ApprovalPendingFragment approvalPendingFragment = new ApprovalPendingFragment();
                    // Both tabs replace under the same tag, so whichever list is shown can be
                    // found as "ApprovalActivity" in the fragment manager.
                    ft.replace(R.id.child_fragment, approvalPendingFragment, "ApprovalActivity");
                    ft.commit();
                    currentTabIndex = 0;
                }
            }
        });
        mTitleBarView.getTitleRight().setOnClickListener(new View.OnClickListener() {
            @SuppressLint("NewApi")
            @Override
            public void onClick(View v) {
                if (mTitleBarView.getTitleRight().isEnabled()) {
                    mTitleBarView.getTitleLeft().setEnabled(true);
                    mTitleBarView.getTitleRight().setEnabled(false);
                    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                    Approvedfragment approvedfragment = new Approvedfragment();
                    ft.replace(R.id.child_fragment, approvedfragment, "ApprovalActivity");
                    ft.commit();
                    currentTabIndex = 1;
                }
            }
        });
        // Simulates a tap on the left tab so the pending list shows first. It has to follow both
        // setOnClickListener calls, and it relies on the left caption being enabled at this point.
        mTitleBarView.getTitleLeft().performClick();
    }
}
