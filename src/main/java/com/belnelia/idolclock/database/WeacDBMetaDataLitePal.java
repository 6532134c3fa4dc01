/*
 * Holds the column names shared by the three stores: alarm clock columns (AC_ prefix), alarm time
 * columns, and used star ring columns (STAR_ prefix). The strings are used directly as
 * ContentValues keys and inside SQL where and order clauses. Each one must therefore match the
 * column of the stored data class, and a misspelling only fails at run time.
 */
package com.belnelia.idolclock.database;

public class WeacDBMetaDataLitePal {
	
	//闹钟中的时间
	/**小时*/
	public static final String AC_HOUR = "hour";
	/**分钟*/
	public static final String AC_MINUTE = "minute";
	/**每次还是工作日*/
	public static final String AC_REPEAT = "repeat";
	/**周日到周一*/
	public static final String AC_WEEKS = "weeks";
	public static final String AC_TAG = "tag";
	
	public static final String AC_IS_DEFAULT_TAG = "isDefaultTag";
	/**铃声名字、URL、种类*/
	public static final String AC_RING_NAME = "ringName";
	public static final String AC_RING_URL = "ringUrl";
	public static final String AC_RING_PAGER = "ringPager";
	/**音量大小，振动，小睡，天气*/
	public static final String AC_VOLUME = "volume";
	/**是否振动*/
	public static final String AC_VIBRATE = "vibrate";
	/**是否小睡*/
	public static final String AC_NAP = "nap";
	/**小睡间隔*/
	public static final String AC_NAP_INTERVAL = "napInterval";
	/**小睡次数*/
	public static final String AC_NAP_TIMES = "napTimes";
	/**是否打开天气提示*/
	public static final String AC_WEA_PROMPT= "weaPrompt";
	/**
	 * This is also the only column written by the on/off toggle update, which leaves every other
	 * alarm setting unchanged.
	 */
	public static final String AC_ON_OFF = "onOff";
	/**明星名字，背景，头像*/
	public static final String AC_STAR_NAME = "starName";
	public static final String AC_STAR_AVATAR = "starAvatar";
	public static final String AC_STAR_BACKGROUND = "starBackground";
	/*是否是唯一设置*/
	public static final String AC_IS_SOLE = "isSole";
	/*铃声来源名字*/
	public static final String AC_RING_SOURCE_NAME = "ringSourceName";
	/*明星ID*/
	public static final String AC_STAR_ID = "starID";
	/*铃声ID*/
	public static final String AC_RING_ID = "ringID";
	
	/*数据库*/
	public static final String ALARM_ID="alarmID";
	/**
	 * Sort key for the ascending alarm time query, while ALARM_ID filters the per-alarm lookups
	 * and deletes.
	 */
	public static final String ALARM_TIME="alarmTime";
	
	public static final String STAR_DEFAULT_HEAD="default_head";
	public static final String STAR_DEFAULT_BACKGROUND="default_background";
	public static final String STAR_DEFAULT_SOURCE_NAME="default_source_name";
	public static final String STAR_SET_HEAD_ID="set_head_id";
	public static final String STAR_SET_BACKGROUND_ID="set_background_id";
	public static final String STAR_SOURCE_NAME="source_name";
	public static final String STAR_CREATE_TIME="create_time";
	public static final String STAR_LASTTIME="lasttime";
	public static final String STAR_ISSET_SOLE="isset_sole";
	public static final String STAR_BACKGROUND="background";
	public static final String STAR_HEAD="head";
	/**
	 * Sort key, read in descending order, for the five most recently used rings.
	 */
	public static final String STAR_USED_TIME="usedTime";
	/**
	 * Filter column for finding and deleting a star's used ring rows; it belongs to that table,
	 * while AC_STAR_ID belongs to the alarm table.
	 */
	public static final String STAR_ID="starId";
	public static final String STAR_NAME="name";

}
