/*
 * Gives one shared access point to the stored alarm clocks through LitePal's DataSupport API.
 * Saving inserts a row, the two update methods rewrite columns of an existing row picked by id,
 * loading returns all alarms sorted by time of day, and deleting removes one alarm. The
 * constructor opens the database when the instance is first built. Column names come from
 * WeacDBMetaDataLitePal, and setContentValues copies an alarm's fields into them for the full
 * update.
 */
package com.belnelia.idolclock.database;

import android.content.ContentValues;

import com.belnelia.idolclock.data.AlarmClock;

import java.util.List;

import org.litepal.crud.DataSupport;
import org.litepal.tablemanager.Connector;

public class AlarmClockOperate{
	private static AlarmClockOperate mAlarmClockDBOperate = null;
	private AlarmClockOperate(){
		try{
			// Opening the database up front means the later queries find the schema in place; any
			// failure is only printed, and the instance is still created.
			Connector.getDatabase();
		}catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * The method lock together with the inner class lock ensures at most one instance is ever
	 * constructed.
	 */
	public static synchronized AlarmClockOperate getInstance(){
		if(mAlarmClockDBOperate == null){
			synchronized (AlarmClockOperate.class) {
				if(mAlarmClockDBOperate==null){
					mAlarmClockDBOperate = new AlarmClockOperate();
				}
			}
		}
		return mAlarmClockDBOperate;
	}
	
	/**保存闹钟*/
	public boolean saveAlarmClock(AlarmClock alarmClock){
		if(alarmClock != null){
			// A null alarm yields false instead of an exception; otherwise the result is whatever
			// saveFast reports.
			return alarmClock.saveFast();
		}else return false;
	}
	
	/**修改闹钟*/
	public void updateAlarmClock(AlarmClock alarmClock){
		if(alarmClock!=null){
			// Overwrites every column listed in setContentValues on the row whose id equals the
			// alarm's id.
			DataSupport.update(AlarmClock.class, setContentValues(alarmClock), alarmClock.getId());
		}
	}
	
	/**
	 * Changes only the on/off column of that row and leaves every other setting as stored.
	 */
	public void updateAlarmClock(boolean isOpen,int id){
		ContentValues values=new ContentValues();
		values.put(WeacDBMetaDataLitePal.AC_ON_OFF, isOpen);
		DataSupport.update(AlarmClock.class, values ,id);
	}
	
	public AlarmClock getAlarmClockByID(int id){
		return DataSupport.find(AlarmClock.class, id);
	}
	/**加载闹钟*/
	public List<AlarmClock> loadAlarmClocks() {
		// Sorts by hour, then by minute: alarms at 7:30, 6:45 and 7:05 come back as 6:45, 7:05,
		// 7:30.
		return DataSupport.order(WeacDBMetaDataLitePal.AC_HOUR+","+WeacDBMetaDataLitePal.AC_MINUTE+" asc").find(AlarmClock.class);
	}
	
	public void deleteAlarmClock(AlarmClock alarmClock){
		if(alarmClock!=null){
			alarmClock.delete();
		}
	}
	
	/**
	 * The id is not among the values, so a full update never moves the alarm to another row.
	 */
	private ContentValues setContentValues(AlarmClock alarmClock){
		ContentValues values=new ContentValues();
		values.put(WeacDBMetaDataLitePal.AC_HOUR, alarmClock.getHour());
		values.put(WeacDBMetaDataLitePal.AC_MINUTE, alarmClock.getMinute());
		values.put(WeacDBMetaDataLitePal.AC_REPEAT, alarmClock.getRepeat());
		values.put(WeacDBMetaDataLitePal.AC_WEEKS, alarmClock.getWeeks());
		values.put(WeacDBMetaDataLitePal.AC_TAG, alarmClock.getTag());
		values.put(WeacDBMetaDataLitePal.AC_IS_DEFAULT_TAG, alarmClock.isDefaultTag());
		values.put(WeacDBMetaDataLitePal.AC_RING_NAME, alarmClock.getRingName());
		values.put(WeacDBMetaDataLitePal.AC_RING_URL, alarmClock.getRingUrl());
		values.put(WeacDBMetaDataLitePal.AC_RING_PAGER, alarmClock.getRingPager());
		values.put(WeacDBMetaDataLitePal.AC_VOLUME, alarmClock.getVolume());
		values.put(WeacDBMetaDataLitePal.AC_VIBRATE, alarmClock.isVibrate());
		values.put(WeacDBMetaDataLitePal.AC_NAP, alarmClock.isNap());
		values.put(WeacDBMetaDataLitePal.AC_NAP_INTERVAL, alarmClock.getNapInterval());
		values.put(WeacDBMetaDataLitePal.AC_NAP_TIMES, alarmClock.getNapTimes());
		values.put(WeacDBMetaDataLitePal.AC_WEA_PROMPT, alarmClock.isWeaPrompt());
		values.put(WeacDBMetaDataLitePal.AC_ON_OFF, alarmClock.isOnOff());
		values.put(WeacDBMetaDataLitePal.AC_STAR_NAME, alarmClock.getStarName());
		values.put(WeacDBMetaDataLitePal.AC_STAR_AVATAR, alarmClock.getStarAvatar());
		values.put(WeacDBMetaDataLitePal.AC_STAR_BACKGROUND, alarmClock.getStarBackground());
		values.put(WeacDBMetaDataLitePal.AC_IS_SOLE, alarmClock.isSole());
		values.put(WeacDBMetaDataLitePal.AC_RING_SOURCE_NAME, alarmClock.getRingSourceName());
		values.put(WeacDBMetaDataLitePal.AC_STAR_ID, alarmClock.getStarID());
		values.put(WeacDBMetaDataLitePal.AC_RING_ID, alarmClock.getRingID());
		return values;
	}
}
