/*
 * A LitePal row that is also Parcelable, holding fifteen fields. These are a row id, a star id, a
 * name, default head, background and ringtone strings, selected head and background ids, a
 * ringtone name, two time strings, an int mode flag, free-mode background and head strings, and a
 * long usage timestamp. writeToParcel and the private parcel constructor walk the fields in the
 * same order, which lets createFromParcel rebuild an equal object. Everything else is plain
 * getters and setters.
 */
package com.belnelia.idolclock.data;

import android.os.Parcel;
import android.os.Parcelable;

import org.litepal.crud.DataSupport;

public class UsedStarRing extends DataSupport implements Parcelable{

    /**
     * Not set by either public constructor and has no setter; it is only restored from a parcel
     * here, so a copy keeps the same row id.
     */
    private int id;
    private int starId;     //闹钟ID
    private String name;    //闹钟名
    private String default_head;    //默认头像
    private String default_background;  //默认背景
    private String default_source_name;     //默认铃声名
    private int set_head_id;    //头像选择
    private int set_background_id;   //背景选择
    private String source_name;     //铃声名
    private String create_time;     //创建时间
    private String lasttime;     //最后唤醒时间
    /**
     * Kept as an int rather than a boolean; no range is checked here, so any value is stored and
     * parcelled as given.
     */
    private int isset_sole;     //是否自由模式
    private String background;     //背景自由模式-用户选择图
    private String head;     //头像自由模式-用户选择图
    /**
     * The only long field; the two time fields above are strings and are stored exactly as passed
     * in, without parsing.
     */
    private long usedTime;  //使用时间戳

    public UsedStarRing(){}

    /**
     * Builds a record from every field except id, which keeps its default of 0.
     */
    public UsedStarRing(int starId, String name, String default_head, String default_background,
                        String default_source_name, int set_head_id, int set_background_id, String source_name,
                        String create_time, String lasttime, int isset_sole, String background, String head, long usedTime){
        this.starId = starId;
        this.name = name;
        this.default_head = default_head;
        this.default_background = default_background;
        this.default_source_name = default_source_name;
        this.set_head_id = set_head_id;
        this.set_background_id = set_background_id;
        this.source_name = source_name;
        this.create_time = create_time;
        this.lasttime = lasttime;
        this.isset_sole = isset_sole;
        this.background = background;
        this.head = head;
        this.usedTime = usedTime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Any of the string fields may be null: Parcel.writeString accepts null and readString returns
     * it, so unset text fields survive the round trip.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeInt(starId);
        dest.writeString(name);
        dest.writeString(default_head);
        dest.writeString(default_background);
        dest.writeString(default_source_name);
        dest.writeInt(set_head_id);
        dest.writeInt(set_background_id);
        dest.writeString(source_name);
        dest.writeString(create_time);
        dest.writeString(lasttime);
        dest.writeInt(isset_sole);
        dest.writeString(background);
        dest.writeString(head);
        // usedTime is written last; a new field must be appended here and read at the same step in
        // the parcel constructor.
        dest.writeLong(usedTime);
    }

    public static final Creator<UsedStarRing> CREATOR = new Creator<UsedStarRing>() {

        @Override
        public UsedStarRing createFromParcel(Parcel source) {
            return new UsedStarRing(source);
        }

        @Override
        public UsedStarRing[] newArray(int size) {
            return new UsedStarRing[size];
        }
    };

    /**
     * Reads in write order: two ints, four strings, two ints, three strings, an int, two strings
     * and then a long. Parcel does not check types, so a mismatch would not fail; it would fill
     * the wrong fields with misread values.
     */
    private UsedStarRing(Parcel p){
        this.id = p.readInt();
        this.starId = p.readInt();
        this.name = p.readString();
        this.default_head = p.readString();
        this.default_background = p.readString();
        this.default_source_name = p.readString();
        this.set_head_id = p.readInt();
        this.set_background_id = p.readInt();
        this.source_name = p.readString();
        this.create_time = p.readString();
        this.lasttime = p.readString();
        this.isset_sole = p.readInt();
        this.background = p.readString();
        this.head = p.readString();
        this.usedTime = p.readLong();
    }

    public int getId() {
        return id;
    }
    public int getStarId() {
        return starId;
    }

    public void setStarId(int starId) {
        this.starId = starId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDefault_head() {
        return default_head;
    }

    public void setDefault_head(String default_head) {
        this.default_head = default_head;
    }

    public String getDefault_background() {
        return default_background;
    }

    public void setDefault_background(String default_background) {
        this.default_background = default_background;
    }

    public String getDefault_source_name() {
        return default_source_name;
    }

    public void setDefault_source_name(String default_source_name) {
        this.default_source_name = default_source_name;
    }

    public int getSet_head_id() {
        return set_head_id;
    }

    public void setSet_head_id(int set_head_id) {
        this.set_head_id = set_head_id;
    }

    public int getSet_background_id() {
        return set_background_id;
    }

    public void setSet_background_id(int set_background_id) {
        this.set_background_id = set_background_id;
    }

    public String getSource_name() {
        return source_name;
    }

    public void setSource_name(String source_name) {
        this.source_name = source_name;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public String getLasttime() {
        return lasttime;
    }

    public void setLasttime(String lasttime) {
        this.lasttime = lasttime;
    }

    public int getIsset_sole() {
        return isset_sole;
    }

    public void setIsset_sole(int isset_sole) {
        this.isset_sole = isset_sole;
    }

    public String getBackground() {
        return background;
    }

    public void setBackground(String background) {
        this.background = background;
    }

    public String getHead() {
        return head;
    }

    public void setHead(String head) {
        this.head = head;
    }

    public long getUsedTime() {
        return usedTime;
    }

    public void setUsedTime(long usedTime) {
        this.usedTime = usedTime;
    }
}
