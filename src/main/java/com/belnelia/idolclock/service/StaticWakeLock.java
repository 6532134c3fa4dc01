/*
 * Keeps at most one static wake lock that turns the screen fully on when an alarm fires. Both
 * methods are synchronized on the class, so acquiring and releasing never interleave.
 */
package com.belnelia.idolclock.service;

import android.content.Context;
import android.os.PowerManager;

/**
 * 闹钟响起时点亮屏幕的唤醒锁，响铃页面 onPause 时释放
 */
public class StaticWakeLock {

    private static PowerManager.WakeLock sWakeLock;

    public static synchronized void lockOn(Context context) {
        // 先放掉上一次未释放的锁，始终只持有一把
        lockOff(context);
        PowerManager pm = (PowerManager) context.getApplicationContext().getSystemService(Context.POWER_SERVICE);
        // ACQUIRE_CAUSES_WAKEUP makes acquiring the lock switch the screen on, rather than only
        // keeping an already lit screen on.
        sWakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP,
                "idolclock:alarm");
        sWakeLock.acquire();
    }

    public static synchronized void lockOff(Context context) {
        if (sWakeLock != null && sWakeLock.isHeld()) {
            sWakeLock.release();
        }
    }
}
