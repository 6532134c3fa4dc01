/*
 * Registers every switched-on alarm clock with the scheduler again each time the service is
 * started, and stamps the start time into WeacStatus.sLastStartTime. START_STICKY asks the system
 * to recreate the service after it is killed, which runs the registration again. Binding is not
 * supported.
 */
package com.belnelia.idolclock.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.belnelia.idolclock.config.WeacStatus;
import com.belnelia.idolclock.data.AlarmClock;
import com.belnelia.idolclock.database.AlarmClockOperate;
import com.belnelia.idolclock.util.MyUtil;

/**
 * 守护服务：启动时把所有开启的闹钟重新设定到 AlarmManager，被杀后由系统重启
 */
public class DaemonService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        WeacStatus.sLastStartTime = System.currentTimeMillis();
        for (AlarmClock alarmClock : AlarmClockOperate.getInstance().loadAlarmClocks()) {
            if (alarmClock.isOnOff()) {
                MyUtil.startAlarmClock(this, alarmClock);
            }
        }
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
