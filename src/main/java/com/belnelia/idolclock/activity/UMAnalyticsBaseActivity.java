/*
 * Every subclass reports each resume and pause to MobclickAgent; a subclass that overrides these
 * methods must call super, or that screen's sessions go unreported.
 */
package com.belnelia.idolclock.activity;

import android.support.v7.app.AppCompatActivity;

import com.umeng.analytics.MobclickAgent;

/**
 * 所有页面的基类，向友盟统计上报页面的 onResume/onPause
 */
public class UMAnalyticsBaseActivity extends AppCompatActivity {

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
