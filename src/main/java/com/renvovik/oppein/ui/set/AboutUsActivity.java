/*
 * Shows a static about page: a title bar with a title and a back label taken from string
 * resources, and one text view filled with a fixed resource string.
 */
package com.renvovik.oppein.ui.set;

import android.os.Bundle;
import android.view.View;

import com.renvovik.oppein.R;
import com.renvovik.oppein.base.BaseActivity;
import com.renvovik.oppein.widget.TitleBarView;
import com.renvovik.oppein.widget.XRTextView;

public class AboutUsActivity extends BaseActivity {
    private TitleBarView titlebar;
    private XRTextView tv1, tv2, tv3;
@Override
protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    setContentView(R.layout.aboutus);
    initTitle();
    initView();
}

    private void initView(){
        // tv2 and tv3 are declared but not looked up, so only tv1 gets its text.
        tv1 = (XRTextView) findViewById(R.id.tv1);
        tv1.setText(R.string.aboutus_tv1);

    }
    private void initTitle() {

        titlebar = (TitleBarView) findViewById(R.id.title_bar);
        titlebar.setCommonTitle(View.VISIBLE, View.VISIBLE, View.GONE, View.GONE);
        titlebar.setTitleText(R.string.about_main);
        titlebar.getBackDescribe().setText(R.string.individual_center_set);
    }

}
