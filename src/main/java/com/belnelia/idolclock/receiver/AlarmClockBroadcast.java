/*
 * Handles the alarm broadcast for one alarm clock, looked up by the id in the intent. A check-out
 * broadcast only registers the alarm again. Otherwise the receiver rolls any stored ring times
 * that are already past forward to freshly computed next times. It then wakes the screen and
 * starts AlarmAlertActivity with the clock and the snooze count. Finally it either switches a
 * one-shot clock off or schedules a repeating clock's next ring.
 */
package com.belnelia.idolclock.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.belnelia.idolclock.activity.AlarmAlertActivity;
import com.belnelia.idolclock.data.AlarmClock;
import com.belnelia.idolclock.data.AlarmTime;
import com.belnelia.idolclock.database.AlarmClockOperate;
import com.belnelia.idolclock.database.AlarmTimeOperate;
import com.belnelia.idolclock.service.StaticWakeLock;
import com.belnelia.idolclock.util.MyUtil;

import java.util.List;

/**
 * 闹钟响起广播：由 AlarmManager 在闹钟时间（或小睡结束时）发出，唤醒屏幕并打开响铃页面
 */
public class AlarmClockBroadcast extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        int id = intent.getIntExtra("alarm_clock_id", 0);
        AlarmClock alarmClock = AlarmClockOperate.getInstance().getAlarmClockByID(id);
        // 闹钟已删除或已关闭：不响
        if (alarmClock == null || !alarmClock.isOnOff()) {
            return;
        }
        // 校正广播：只重新设定闹钟
        if (intent.getBooleanExtra("is_checkout_alarm", false)) {
            MyUtil.startAlarmClock(context, alarmClock);
            return;
        }
        // 已过的响铃时间移到下一次（行与保存时 getAlarmTimeFromAlarmClock 的顺序相同）
        List<AlarmTime> nextTimes = MyUtil.getAlarmTimeFromAlarmClock(alarmClock);
        List<AlarmTime> alarmTimes = AlarmTimeOperate.getInstance().getAlarmTimeByAlarID(id);
        long now = System.currentTimeMillis();
        // Rows are paired by index, so the loop stops at the shorter list. A stored time equal to
        // now counts as past: a time checked exactly at its own millisecond is replaced by the
        // time at the same index in nextTimes.
        for (int i = 0; i < alarmTimes.size() && i < nextTimes.size(); i++) {
            AlarmTime alarmTime = alarmTimes.get(i);
            if (alarmTime.getAlarmTime() <= now) {
                alarmTime.setAlarmTime(nextTimes.get(i).getAlarmTime());
                AlarmTimeOperate.getInstance().updateAlarmTime(alarmTime);
            }
        }

        // The wake lock is taken before the activity starts, so the screen is already on when the
        // alert page appears.
        StaticWakeLock.lockOn(context);
        Intent alertIntent = new Intent(context, AlarmAlertActivity.class);
        alertIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        alertIntent.putExtra("alarm_clock", alarmClock);
        // Passes the snooze counter through. A first ring carries no such extra, so it reads 0.
        alertIntent.putExtra("nap_ran_times", intent.getIntExtra("nap_ran_times", 0));
        context.startActivity(alertIntent);

        // A null weeks value marks a clock that rings only once.
        if (alarmClock.getWeeks() == null) {
            // 只响一次：关闭（小睡时 nap() 会重新打开）
            AlarmClockOperate.getInstance().updateAlarmClock(false, alarmClock.getId());
        } else {
            // 重复闹钟：设定下一次
            MyUtil.startAlarmClock(context, alarmClock);
        }
    }
}
