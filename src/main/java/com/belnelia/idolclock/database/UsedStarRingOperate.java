/*
 * Gives one shared store for the star rings the user has used, found by star id. Saving inserts a
 * row. Updating looks the star up and rewrites its first matching row, so it never inserts. The
 * recent query returns at most five rows, newest usedTime first, and setContentValues supplies the
 * columns copied during an update.
 */
package com.belnelia.idolclock.database;

import android.content.ContentValues;

import com.belnelia.idolclock.data.UsedStarRing;

import java.util.List;

import org.litepal.crud.DataSupport;
import org.litepal.tablemanager.Connector;

public class UsedStarRingOperate{
	private static UsedStarRingOperate mUsedStarRingOperate = null;
	private UsedStarRingOperate(){
		// An exception while opening the database is not caught, so it reaches the first caller of
		// getInstance.
		Connector.getDatabase();
	}
	public static synchronized UsedStarRingOperate getInstance(){
		if(mUsedStarRingOperate == null){
			synchronized (UsedStarRingOperate.class) {
				if(mUsedStarRingOperate==null){
					mUsedStarRingOperate = new UsedStarRingOperate();
				}
			}
		}
		return mUsedStarRingOperate;
	}
	
	/**保存使用过的明星铃声*/
	public boolean saveUsedStarRing(UsedStarRing usedStarRing){
		if(usedStarRing != null){
			return usedStarRing.saveFast();
		}else return false;
	}
	
	public void updateUsedStarRing(UsedStarRing usedStarRing){
		if(usedStarRing!=null){
			// The row is found by star id, not by the passed object's own id, so that id need not
			// be set.
			List<UsedStarRing> usedStarRingList = getUsedStarRingByStarID(usedStarRing.getStarId());
			// When the star has no row yet, nothing is written and saveUsedStarRing must be used
			// instead; when several rows share the star id, only the first one returned is
			// changed.
			if(usedStarRingList!=null&&usedStarRingList.size()>0){
				DataSupport.update(UsedStarRing.class, setContentValues(usedStarRing), usedStarRingList.get(0).getId());
			}
		}
	}
	
	public UsedStarRing getUsedStarRingByID(int id){
		return DataSupport.find(UsedStarRing.class, id);
	}
	
	public List<UsedStarRing> getLastUsedStarRing() {
		List<UsedStarRing> list = null;
		try{
			// With eight stored rows, the five with the largest usedTime come back, largest first.
			list = DataSupport.limit(5).order(WeacDBMetaDataLitePal.STAR_USED_TIME+" desc").find(UsedStarRing.class);
		}catch (Exception e) {
			// A query error is printed and null is returned, so callers must handle null as well
			// as an empty list.
			e.printStackTrace();
		}
		return list;
	}
	
	public void deleteUsedStarRing(UsedStarRing usedStarRing){
		if(usedStarRing!=null){
			usedStarRing.delete();
		}
	}
	
	public void deleteUsedStarRingByStarID(int starId){
		// Deletes every row of that star, duplicates included.
		DataSupport.deleteAll(UsedStarRing.class, WeacDBMetaDataLitePal.STAR_ID+ " = ? ", String.valueOf(starId));
	}
	
	public List<UsedStarRing> getUsedStarRingByStarID(int starId){
		return DataSupport.where(WeacDBMetaDataLitePal.STAR_ID+ " = ? ", String.valueOf(starId)).find(UsedStarRing.class);
	}
	
	private ContentValues setContentValues(UsedStarRing usedStarRing){
		ContentValues values=new ContentValues();
		values.put(WeacDBMetaDataLitePal.STAR_ID, usedStarRing.getStarId());
		values.put(WeacDBMetaDataLitePal.STAR_NAME, usedStarRing.getName());
		values.put(WeacDBMetaDataLitePal.STAR_DEFAULT_HEAD, usedStarRing.getDefault_head());
		values.put(WeacDBMetaDataLitePal.STAR_DEFAULT_BACKGROUND, usedStarRing.getDefault_background());
		values.put(WeacDBMetaDataLitePal.STAR_DEFAULT_SOURCE_NAME, usedStarRing.getDefault_source_name());
		values.put(WeacDBMetaDataLitePal.STAR_SET_HEAD_ID, usedStarRing.getSet_head_id());
		values.put(WeacDBMetaDataLitePal.STAR_SET_BACKGROUND_ID, usedStarRing.getSet_background_id());
		values.put(WeacDBMetaDataLitePal.STAR_SOURCE_NAME, usedStarRing.getSource_name());
		values.put(WeacDBMetaDataLitePal.STAR_CREATE_TIME, usedStarRing.getCreate_time());
		values.put(WeacDBMetaDataLitePal.STAR_LASTTIME, usedStarRing.getLasttime());
		values.put(WeacDBMetaDataLitePal.STAR_ISSET_SOLE, usedStarRing.getIsset_sole());
		values.put(WeacDBMetaDataLitePal.STAR_BACKGROUND, usedStarRing.getBackground());
		values.put(WeacDBMetaDataLitePal.STAR_HEAD, usedStarRing.getHead());
		values.put(WeacDBMetaDataLitePal.STAR_USED_TIME, usedStarRing.getUsedTime());
		return values;
	}
}
