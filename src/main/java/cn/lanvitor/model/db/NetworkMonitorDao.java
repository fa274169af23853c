/*
 * Stores per-app network usage records (package name, wifi and gprs amounts, start and end time)
 * in the network_monitor_apps table and reads them back as NetUsageInfo objects. Each method
 * catches and logs exceptions, reporting failure through an empty list or a false result.
 */
package cn.lanvitor.model.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.lanvitor.app.NineGameClientApplication;
import cn.lanvitor.lib.json.JsonUtils;
import cn.lanvitor.model.db.DatabaseProvider;
import cn.lanvitor.model.pojo.NetUsageInfo;
import cn.lanvitor.module.debug.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 管理网络监控的数据库操作
 *
 */
public class NetworkMonitorDao extends BaseDao{
    
	public NetworkMonitorDao() {
		super(DatabaseProvider.getInstance(NineGameClientApplication.getInstance()));
	}
	
    public List queryAll(){
    	List<NetUsageInfo> list = new ArrayList<NetUsageInfo>();
    	Cursor cursor = null ;
    	try{
	    	SQLiteDatabase db = getReadableDb();
	    	// Newest entries come first, ordered by end_time descending.
	    	cursor = db.rawQuery("SELECT pkg_name, wifi, gprs, start_time, end_time FROM network_monitor_apps ORDER BY end_time DESC", null);
	        if(cursor.moveToFirst()){
	        	while(!cursor.isAfterLast()){
	        		String pkgName = cursor.getString(0);
					long wifi = cursor.getLong(1);
					long gprs = cursor.getLong(2);
					long startTime = cursor.getLong(3);
					long endTime = cursor.getLong(4);
					// Columns are read by position in the order named in the SELECT above.
					NetUsageInfo netUsageInfo = new NetUsageInfo(pkgName, wifi, gprs, startTime, endTime);
					list.add(netUsageInfo);
					cursor.moveToNext();
				}
	        }
    	}catch (Exception e) {
    		Logger.logError(e);
		}finally{
			if(null != cursor){
				cursor.close();
			}
		}
    	return list;
    }
    
    /**
     * 保存一次网络使用信息，当存在时则替换掉
     * @param info  保存的网络使用信息
     * @return boolean 返回true说明成功了，否则失败
     */
    public boolean save(NetUsageInfo info){
    	boolean flag = true;
    	try {
            SQLiteDatabase db = getWritableDb();
            StringBuilder sql = JsonUtils.obtainStringBuilder();
            // The numeric fields are written into the SQL text directly; only pkgName is passed as
            // a bound argument.
            sql.append("INSERT OR REPLACE INTO ")
            .append("network_monitor_apps")
            .append(" (pkg_name, wifi, gprs, start_time, end_time")
            .append(") VALUES ")
            .append("(?, ")
            .append(info.wifi)
            .append(", ")
            .append(info.gprs)
            .append(", ")
            .append(info.startTime)
            .append(", ")
            .append(info.endTime)
            .append(")");
    		// String.valueOf turns a null package name into the text "null"; a row that conflicts
    		// on a uniqueness constraint is replaced rather than causing an error.
    		db.execSQL(sql.toString(), new Object[]{String.valueOf(info.pkgName)});
		} catch (Exception e) {
			flag = false;
			Logger.logError(e);
		}
    	return flag;
    }
    
    /**
     * 将指定的应用网络使用情况信息删除
     * @param pkgName   需要删除的包名
     * @return boolean 成功删除返回true
     */
    public boolean deleteByPkg(String pkgName){
    	boolean flag = false ;
    	try {
    		SQLiteDatabase db = getWritableDb();
			// true only if at least one row was removed; false for no match or an error.
			flag = db.delete("network_monitor_apps", "pkg_name=?",new String[]{pkgName}) > 0 ;
		} catch (Exception e) {
			flag =false;
			Logger.logError(e);
		}
    	return flag;
    }

}
