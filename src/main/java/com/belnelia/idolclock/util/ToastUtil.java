/*
 * Shows a short or long Toast with a context from the caller. It must be called on a thread with a
 * Looper, normally the main thread.
 */
package com.belnelia.idolclock.util;

import android.content.Context;
import android.widget.Toast;

/**
 * 带 Context 的 Toast 工具
 */
public class ToastUtil {

    public static void showShortToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void showLongToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }
}
