/*
 * Shows short Toasts through a static application context that init must set first. Before init,
 * show passes a null context to Toast.makeText and fails.
 */
package com.belnelia.idolclock.util;

import android.content.Context;
import android.widget.Toast;

/**
 * 全局 Toast 工具，Context 由 Application 启动时提供
 */
public class ToastUtils {

    private static Context sContext;

    public static void init(Context context) {
        sContext = context.getApplicationContext();
    }

    public static void show(String msg) {
        Toast.makeText(sContext, msg, Toast.LENGTH_SHORT).show();
    }

    public static void show(int resId) {
        Toast.makeText(sContext, resId, Toast.LENGTH_SHORT).show();
    }
}
