/*
 * Shows an about screen inside the shared toolbar frame from BaseActivity, with the toolbar title
 * set and the right-hand button hidden. It prints a version label and opens WebViewActivity on
 * request, and it reports page start and end to Umeng analytics as the screen resumes and pauses.
 */
package com.belnelia.idolclock.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnelia.idolclock.R;
import com.belnelia.idolclock.util.VersionUtils;
import com.umeng.analytics.MobclickAgent;

public class AboutActivity extends BaseActivity {
    private TextView tvVersionName;

    private ImageView ivAppIcon;

    private ImageView ivRightArray;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onPageStart here and onPageEnd in onPause use the same page name, so each visit is
        // recorded as one paired span.
        MobclickAgent.onPageStart("关于页面");
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("关于页面");
    }

    @Override
    protected String getRightBtnTitle() {
        return null;
    }

    @Override
    protected String getToolBarTitle() {
        return "关于";
    }

    @Override
    protected void initView() {
        tvVersionName = findViewById(R.id.tv_version_name_about);
        // The label is "V " followed by whatever VersionUtils.getPackageName() returns; the view
        // exists here because BaseActivity calls initView only after the layout is attached.
        tvVersionName.setText("V " + VersionUtils.getPackageName());
    }

    @Override
    protected void rightBtnOnClick() {

    }

    @Override
    protected void initData() {

    }

    @Override
    protected boolean isVisibilityRightBtn() {
        return false;
    }

    public void jump(View v) {
        Intent intent = new Intent(this, WebViewActivity.class);
        // WebViewActivity receives the int extra "type" set to 1.
        intent.putExtra("type", 1);
        startActivity(intent);
    }
}
