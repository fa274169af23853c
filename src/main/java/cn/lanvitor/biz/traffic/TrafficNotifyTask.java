/*
 * Runs on the UI thread after a session that began on Wi-Fi and ended off it. It shows the
 * session's Wi-Fi and mobile traffic in a toast, and tapping the toast opens the games page.
 */
package cn.lanvitor.biz.traffic;

import cn.lanvitor.biz.util.NetworkToast;
import cn.lanvitor.model.pojo.InstalledGameInfo;
import cn.lanvitor.model.pojo.NetUsageInfo;
import cn.lanvitor.module.debug.Logger;

class TrafficNotifyTask implements Runnable {

	final String packageName;
	
	final NetworkMonitor owner;
	
	final NetUsageInfo record;
	
	TrafficNotifyTask(NetworkMonitor owner,String packageName,NetUsageInfo record){
		this.owner = owner;
		this.packageName = packageName;
		this.record = record;
	}
	
	@Override
	public void run(){
			String name = packageName;
			InstalledGameInfo gameInfo =  owner.app.getRequestCenter().getInstalledGame(packageName);
			if(null!=gameInfo){
				// The name is appName when gameId is positive and the package manager label
				// otherwise; the package name stays when the game is not found.
				if(gameInfo.gameId>0){
					name = gameInfo.appName;
				}else{
					name = gameInfo.getAppLabel(owner.app.getPackageManager(), packageName);
				}
			}
			try {
				NetworkToast.show(name, NetworkMonitor.formatTraffic(this.record.wifi).toString(), NetworkMonitor.formatTraffic(this.record.gprs).toString(), new OpenGamesClickListener(this));
			} catch (RuntimeException e) {
				// The toast is an overlay window; without the draw-over-apps grant it is refused.
				Logger.error(e);
			}
	
	}
	
}
