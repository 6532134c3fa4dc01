/*
 * Gives one shared store for alarm time rows, each tied to an alarm through its alarm id. Rows can
 * be saved, rewritten by row id, listed in ascending time order, or looked up and deleted one at a
 * time or as a whole group for one alarm.
 */
package com.belnelia.idolclock.database;

import android.content.ContentValues;

import com.belnelia.idolclock.data.AlarmTime;

import java.util.List;

import org.litepal.crud.DataSupport;
import org.litepal.tablemanager.Connector;

public class AlarmTimeOperate{
	private static AlarmTimeOperate mAlarmTimeOperate = null;
	private AlarmTimeOperate(){
		// Unlike the alarm clock store, a failure to open the database here is not caught and
		// reaches the caller of getInstance.
		Connector.getDatabase();
	}
	public static synchronized AlarmTimeOperate getInstance(){
		if(mAlarmTimeOperate == null){
			synchronized (AlarmTimeOperate.class) {
				if(mAlarmTimeOperate==null){
					mAlarmTimeOperate = new AlarmTimeOperate();
				}
			}
		}
		return mAlarmTimeOperate;
	}
	
	/**保存闹钟时间*/
	public boolean saveAlarmTime(AlarmTime alarmTime){
		if(alarmTime != null){
			return alarmTime.saveFast();
		}else return false;
	}
	
	public void updateAlarmTime(AlarmTime alarmTime){
		if(alarmTime!=null){
			DataSupport.update(AlarmTime.class, setContentValues(alarmTime), alarmTime.getId());
		}
	}
	
	public AlarmTime getAlarmTimeByID(int id){
		return DataSupport.find(AlarmTime.class, id);
	}
	
	public List<AlarmTime> getLastAlarmTime() {
		// Returns every row, not just one, so the smallest stored alarm time is the first element.
		return DataSupport.order(WeacDBMetaDataLitePal.ALARM_TIME+" asc").find(AlarmTime.class);
	}
	
	public void deleteAlarmTime(AlarmTime alarmTime){
		if(alarmTime!=null){
			alarmTime.delete();
		}
	}
	
	public void deleteAlarmTimeByAlarmID(int alarmID){
		// Removes all time rows of this alarm in one statement, with the id passed as a bound
		// argument.
		DataSupport.deleteAll(AlarmTime.class, WeacDBMetaDataLitePal.ALARM_ID+ " = ? ", String.valueOf(alarmID));
	}
	
	public List<AlarmTime> getAlarmTimeByAlarID(int alarmID){
		return DataSupport.where(WeacDBMetaDataLitePal.ALARM_ID+ " = ? ", String.valueOf(alarmID)).find(AlarmTime.class);
	}
	
	private ContentValues setContentValues(AlarmTime alarmTime){
		ContentValues values=new ContentValues();
		values.put(WeacDBMetaDataLitePal.ALARM_ID, alarmTime.getAlarmID());
		values.put(WeacDBMetaDataLitePal.ALARM_TIME, alarmTime.getAlarmTime());
		return values;
	}
}
