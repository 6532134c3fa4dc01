/*
 * Links a long time value to an alarm through alarmID, as a LitePal row that can also be passed
 * between Android components as a Parcelable. The parcel constructor reads id, alarmID and
 * alarmTime in the same order that writeToParcel writes them.
 */
package com.belnelia.idolclock.data;

import android.os.Parcel;
import android.os.Parcelable;

import org.litepal.crud.DataSupport;

public class AlarmTime extends DataSupport implements Parcelable{
    /**
     * Has no setter and is not a constructor argument; it is carried through the parcel, so a
     * rebuilt copy keeps the same id.
     */
    private int id;
    private int alarmID;
    private long alarmTime;

    public AlarmTime(){}

    public AlarmTime(int alarmID, long alarmTime){
        this.alarmID = alarmID;
        this.alarmTime = alarmTime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(alarmID);
        dest.writeLong(alarmTime);
    }

    public static final Creator<AlarmTime> CREATOR = new Creator<AlarmTime>() {

        @Override
        public AlarmTime createFromParcel(Parcel source) {
            return new AlarmTime(source);
        }

        @Override
        public AlarmTime[] newArray(int size) {
            return new AlarmTime[size];
        }
    };

    /**
     * The field order must match writeToParcel; swapping the two ints on either side would
     * silently exchange id and alarmID.
     */
    private AlarmTime(Parcel p){
        this.id = p.readInt();
        this.alarmID = p.readInt();
        this.alarmTime = p.readLong();
    }

    public int getId() {
        return id;
    }

    public int getAlarmID() {
        return alarmID;
    }

    public void setAlarmID(int alarmID) {
        this.alarmID = alarmID;
    }

    public long getAlarmTime() {
        return alarmTime;
    }

    public void setAlarmTime(long alarmTime) {
        this.alarmTime = alarmTime;
    }
}
