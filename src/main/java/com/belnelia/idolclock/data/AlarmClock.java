/*
 * Holds one alarm's full setting: time, repeat days, label, ring and its source, volume, vibrate,
 * snooze, weather prompt, on/off and the chosen star's name, images and id. Extending LitePal's
 * DataSupport lets an instance be saved and queried as a table row. Implementing Parcelable lets
 * it travel in an Intent or Bundle. The two parcel methods must stay in lockstep: writeToParcel
 * and the private parcel constructor handle the same fields in the same order, and CREATOR is the
 * only way a parcel becomes an object.
 */
package com.belnelia.idolclock.data;

import android.os.Parcel;
import android.os.Parcelable;

import org.litepal.crud.DataSupport;

/**
 * 闹钟：由 LitePal 存储，作为 Parcelable 在页面间传递；字段名即 WeacDBMetaDataLitePal 的 AC_* 列名
 */
public class AlarmClock extends DataSupport implements Parcelable {
    /**
     * Has no setter; within this class only the parcel constructor assigns it, so a fresh instance
     * keeps 0 until something outside fills it.
     */
    private int id;
    private int hour;    //小时
    private int minute;    //分钟
    private String repeat;    //重复（显示文字）
    private String weeks;    //重复的星期，Calendar.DAY_OF_WEEK 以 "," 连接，只响一次时为 null
    private String tag;    //标签
    private boolean isDefaultTag;    //是否默认标签
    private String ringName;    //铃声名
    private String ringUrl;    //铃声地址
    private int ringPager;    //铃声来源页
    private int volume;    //音量
    private boolean vibrate;    //是否振动
    private boolean nap;    //是否小睡
    private int napInterval;    //小睡间隔（分钟）
    private int napTimes;    //小睡次数
    private boolean weaPrompt;    //是否天气提示
    private boolean onOff;    //是否开启
    private String starName;    //明星名
    private String starAvatar;    //明星头像
    private String starBackground;    //明星背景
    private boolean isSole;    //是否唯一设置
    private String ringSourceName;    //铃声来源名
    private int starID;    //明星ID
    private int ringID;    //铃声ID

    /**
     * LitePal needs a no-argument constructor to build instances from stored rows.
     */
    public AlarmClock() {
    }

    /**
     * No field is a file descriptor, so the parcel needs no special-content flag and 0 is the
     * plain value.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes id, then every field in declaration order; the parcel constructor reads in the same
     * order. Booleans go as ints.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(hour);
        dest.writeInt(minute);
        dest.writeString(repeat);
        dest.writeString(weeks);
        dest.writeString(tag);
        dest.writeInt(isDefaultTag ? 1 : 0);
        dest.writeString(ringName);
        dest.writeString(ringUrl);
        dest.writeInt(ringPager);
        dest.writeInt(volume);
        dest.writeInt(vibrate ? 1 : 0);
        dest.writeInt(nap ? 1 : 0);
        dest.writeInt(napInterval);
        dest.writeInt(napTimes);
        dest.writeInt(weaPrompt ? 1 : 0);
        dest.writeInt(onOff ? 1 : 0);
        dest.writeString(starName);
        dest.writeString(starAvatar);
        dest.writeString(starBackground);
        dest.writeInt(isSole ? 1 : 0);
        dest.writeString(ringSourceName);
        // starID and ringID come last, matching their place as the last declared fields; appending
        // a new field after them in both methods leaves every earlier position unchanged.
        dest.writeInt(starID);
        dest.writeInt(ringID);
    }

    /**
     * Android looks up this field by the exact name CREATOR when unparcelling; removing or
     * renaming it makes reading an AlarmClock from a parcel fail at runtime.
     */
    public static final Creator<AlarmClock> CREATOR = new Creator<AlarmClock>() {

        @Override
        public AlarmClock createFromParcel(Parcel source) {
            // Each read builds a new instance, so edits made by the receiver never reach the
            // sender's object.
            return new AlarmClock(source);
        }

        @Override
        public AlarmClock[] newArray(int size) {
            // Used when an array of alarms is unparcelled; the slots are filled afterwards.
            return new AlarmClock[size];
        }
    };

    /**
     * Must read in exactly writeToParcel's order: if the id read were dropped, hour would get the
     * stored id and every later field would be off by one, and a string read could land on an int.
     */
    private AlarmClock(Parcel p) {
        this.id = p.readInt();
        this.hour = p.readInt();
        this.minute = p.readInt();
        this.repeat = p.readString();
        this.weeks = p.readString();
        this.tag = p.readString();
        // Only the value 1 restores true; writeToParcel writes 1 or 0, so booleans round-trip
        // exactly.
        this.isDefaultTag = p.readInt() == 1;
        this.ringName = p.readString();
        this.ringUrl = p.readString();
        this.ringPager = p.readInt();
        this.volume = p.readInt();
        this.vibrate = p.readInt() == 1;
        this.nap = p.readInt() == 1;
        this.napInterval = p.readInt();
        this.napTimes = p.readInt();
        this.weaPrompt = p.readInt() == 1;
        this.onOff = p.readInt() == 1;
        this.starName = p.readString();
        this.starAvatar = p.readString();
        this.starBackground = p.readString();
        this.isSole = p.readInt() == 1;
        this.ringSourceName = p.readString();
        this.starID = p.readInt();
        this.ringID = p.readInt();
    }

    /**
     * Read-only from outside: callers can identify the alarm but not reassign its id.
     */
    public int getId() {
        return id;
    }

    public int getHour() {
        return hour;
    }

    public void setHour(int hour) {
        this.hour = hour;
    }

    public int getMinute() {
        return minute;
    }

    public void setMinute(int minute) {
        this.minute = minute;
    }

    public String getRepeat() {
        return repeat;
    }

    public void setRepeat(String repeat) {
        this.repeat = repeat;
    }

    public String getWeeks() {
        return weeks;
    }

    public void setWeeks(String weeks) {
        this.weeks = weeks;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public boolean isDefaultTag() {
        return isDefaultTag;
    }

    public void setDefaultTag(boolean isDefaultTag) {
        this.isDefaultTag = isDefaultTag;
    }

    public String getRingName() {
        return ringName;
    }

    public void setRingName(String ringName) {
        this.ringName = ringName;
    }

    public String getRingUrl() {
        return ringUrl;
    }

    public void setRingUrl(String ringUrl) {
        this.ringUrl = ringUrl;
    }

    public int getRingPager() {
        return ringPager;
    }

    public void setRingPager(int ringPager) {
        this.ringPager = ringPager;
    }

    public int getVolume() {
        return volume;
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }

    public boolean isVibrate() {
        return vibrate;
    }

    public void setVibrate(boolean vibrate) {
        this.vibrate = vibrate;
    }

    public boolean isNap() {
        return nap;
    }

    public void setNap(boolean nap) {
        this.nap = nap;
    }

    public int getNapInterval() {
        return napInterval;
    }

    public void setNapInterval(int napInterval) {
        this.napInterval = napInterval;
    }

    public int getNapTimes() {
        return napTimes;
    }

    public void setNapTimes(int napTimes) {
        this.napTimes = napTimes;
    }

    public boolean isWeaPrompt() {
        return weaPrompt;
    }

    public void setWeaPrompt(boolean weaPrompt) {
        this.weaPrompt = weaPrompt;
    }

    public boolean isOnOff() {
        return onOff;
    }

    public void setOnOff(boolean onOff) {
        this.onOff = onOff;
    }

    public String getStarName() {
        return starName;
    }

    public void setStarName(String starName) {
        this.starName = starName;
    }

    public String getStarAvatar() {
        return starAvatar;
    }

    public void setStarAvatar(String starAvatar) {
        this.starAvatar = starAvatar;
    }

    public String getStarBackground() {
        return starBackground;
    }

    public void setStarBackground(String starBackground) {
        this.starBackground = starBackground;
    }

    public boolean isSole() {
        return isSole;
    }

    public void setSole(boolean isSole) {
        this.isSole = isSole;
    }

    public String getRingSourceName() {
        return ringSourceName;
    }

    public void setRingSourceName(String ringSourceName) {
        this.ringSourceName = ringSourceName;
    }

    public int getStarID() {
        return starID;
    }

    public void setStarID(int starID) {
        this.starID = starID;
    }

    public int getRingID() {
        return ringID;
    }

    public void setRingID(int ringID) {
        this.ringID = ringID;
    }
}
