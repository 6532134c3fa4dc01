/*
 * Runs once when the process starts, before any activity is created, so every later database,
 * toast, utility or share call finds its Context already set.
 */
package com.belnelia.idolclock;

import android.app.Application;

import com.belnelia.idolclock.util.ToastUtils;
import com.belnelia.idolclock.util.Utils;

import org.litepal.LitePal;

import cn.sharesdk.framework.ShareSDK;

/**
 * 应用入口：为 LitePal 数据库、全局 Toast、工具类和分享提供 Context
 */
public class IdolClockApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        LitePal.initialize(this);
        ToastUtils.init(this);
        Utils.init(this);
        ShareSDK.initSDK(this);
    }
}
