/*
 * Carries an alarm clock together with a list position as an event object; the position can be
 * changed after creation, but the alarm cannot.
 */
package com.belnelia.idolclock.data;

//删除闹钟事件
public class AlarmClockDeleteEvent {

    private int mPosition;
    private AlarmClock mAlarmClock;

    public int getPosition() {
        return mPosition;
    }

    public void setPosition(int mPosition) {
        this.mPosition = mPosition;
    }

    public AlarmClockDeleteEvent(int mPosition, AlarmClock mAlarmClock){
        this.mPosition = mPosition;
        this.mAlarmClock = mAlarmClock;
    }

    public AlarmClock getAlarmClock() {
        return mAlarmClock;
    }
}
