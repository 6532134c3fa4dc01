/*
 * Serves as a screen with no layout for a napped alarm. It reads the AlarmClock from the
 * "alarm_clock" extra, updates its stored record with false, cancels the scheduled alarm
 * registered under the negated id and finishes at once.
 */
package com.belnelia.idolclock.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.belnelia.idolclock.data.AlarmClock;
import com.belnelia.idolclock.database.AlarmClockOperate;
import com.belnelia.idolclock.util.MyUtil;

/**
 * @Description 小睡 响铃的重新来到Activity
 */
public class AlarmClockNapNotificationActivity extends UMAnalyticsBaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent startIntent = getIntent();
        // The starting intent must carry an AlarmClock under "alarm_clock".
        AlarmClock alarmClock = startIntent.getParcelableExtra("alarm_clock");
        AlarmClockOperate.getInstance().updateAlarmClock(false, alarmClock.getId());
        // The cancel call is given -id, not id, so it targets the alarm scheduled under the
        // negative key.
        MyUtil.cancelAlarmClock(this, -alarmClock.getId());

        finish();
    }
}
