/*
 * Measures the network traffic of each session of an installed game and records it. A launch
 * watcher reports app switches. beginTracking opens a record and a counter baseline, and
 * countTraffic adds the counter difference to the Wi-Fi or mobile total for the current network
 * type. saveTrafficRecord takes a final reading, stores the record, forwards it to the background
 * process and may show a toast. On a network change a reading is taken before the stored type is
 * switched, so traffic is credited to the network that carried it. The static helpers format play
 * time and traffic sizes for display.
 */
package cn.lanvitor.biz.traffic;

import cn.lanvitor.biz.util.InstalledAppsCollector;
import cn.lanvitor.biz.util.AppUtils;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;

import cn.lanvitor.app.NineGameClientApplication;
import cn.lanvitor.biz.base.a.TimedReporter;
import cn.lanvitor.lib.network.NetworkState;
import cn.lanvitor.lib.network.NetworkUtils;
import cn.lanvitor.lib.task.TaskExecutor;
import cn.lanvitor.model.db.DaoFactory;
import cn.lanvitor.model.db.NetworkMonitorDao;
import cn.lanvitor.model.pojo.NetUsageInfo;
import cn.lanvitor.module.debug.Logger;
import cn.lanvitor.module.message.EventType;
import cn.lanvitor.module.message.Message2;
import cn.lanvitor.module.message.MessageListener;
import cn.lanvitor.module.ipc.BackProcMessenger;
import cn.lanvitor.system.service.NotificationHelper;

import java.util.Calendar;

public class NetworkMonitor implements MessageListener {

	NineGameClientApplication app;
	
	private TrafficStatsReader statsReader;

	/**
	 * The network type that the next counter difference is credited to; handleMessage updates it
	 * only after counting.
	 */
	private NetworkState networkType;
	private NetUsageInfo currentRecord;
	
	private int uid;
	/**
	 * startCount and endCount are per-uid counters in KB, and their difference is the traffic not
	 * yet added to currentRecord.
	 */
	private long startCount;
	private long endCount;
	
	private NetworkState startNetworkType = null;
	private NetworkState endNetworkType = null;
	
	//标记期间是否有网络状态变化
	private boolean networkChanged = false;
	private TimedReporter launchWatcher;
	
	public NetworkMonitor() {
		this.statsReader = new TrafficStatsReader();
		app = NineGameClientApplication.getInstance();
		app.getEventBus().register(EventType.NETWORK_STATE_CHANGED, this);
	}
	
	public void start(){
		// Created once and given the system package list; later calls reuse it.
		if (this.launchWatcher == null) {
			this.launchWatcher = new LaunchWatcher(this);
			this.launchWatcher.setListeners(InstalledAppsCollector.getSystemPackages());
		}
		this.launchWatcher.stop();

		NotificationHelper.register(this.launchWatcher);
	}
	
	final void beginTracking(String pkgName) {
		//仅对已安装游戏进行操作
		if(app.getRequestCenter().hasInstalledPkg(pkgName)){
			// With startCount reset to 0, the first countTraffic call takes its reading as the
			// baseline and adds nothing.
			this.startCount = 0;
			this.endCount = 0;
			this.uid = -1;
			this.startNetworkType = this.networkType = NetworkUtils.getNetworkState();
			this.endNetworkType = null;
			this.networkChanged = false;
			//新建记录
			this.currentRecord = new NetUsageInfo(pkgName);
			//开始计算时开始计算流量
			countTraffic(pkgName);
		}
	}

	/** 写流量记录到数据库 */
	void saveTrafficRecord(String pkgName, String nextPkgName) {
		//仅对已安装游戏进行操作
		if(app.getRequestCenter().hasInstalledPkg(pkgName) && this.currentRecord!=null){
			// Read before the final count; the toast check below compares it with the starting
			// type.
			this.endNetworkType = NetworkUtils.getNetworkState();
			//计算一次流量
			countTraffic(pkgName);
			//填入结束时间
			this.currentRecord.endTime = System.currentTimeMillis();
			Logger.debug(
					"MyGame#NetworkMonitor writeTrafficData#PackageName: "
							+ pkgName + " WIFI: " + this.currentRecord.wifi
							+ " 2G/3G: " + this.currentRecord.gprs, new Object[0]);
			Logger.debug("MyGame#NetworkMonitor writeTrafficData#PackageName: "
					+ pkgName + " startTime: " + this.currentRecord.startTime
					+ " endTime: " + this.currentRecord.endTime + " interval: "
					+ (this.currentRecord.endTime - this.currentRecord.startTime),
					new Object[0]);
			//保存记录到数据库
			NetworkMonitorDao dao = DaoFactory.getDao(NetworkMonitorDao.class);
			// currentRecord is still set at this point; it is cleared only at the end of this
			// block.
			dao.save(this.currentRecord);
			
			//发送广播给进程
			Bundle data = new Bundle();
			data.putString("pkgName", this.currentRecord.pkgName);
			data.putLong("wifi", this.currentRecord.wifi);
			data.putLong("gprs", this.currentRecord.gprs);
			data.putLong("startTime", this.currentRecord.startTime);
			data.putLong("endTime", this.currentRecord.endTime);
			// The event ordinal identifies the message to the receiving process.
			BackProcMessenger.sendParcelable(EventType.NETWORK_MONITOR_USE_TRAFFIC_DATA.ordinal(), data);
			
			AppUtils.updatePlayGameSort(this.currentRecord.pkgName, this.currentRecord.endTime, true);
			
			// currentRecord is cleared below, so the task keeps its own reference to the finished
			// record.
			NetUsageInfo tempInfo = this.currentRecord;
			// networkChanged is set only when the network switches to Wi-Fi during the session, so
			// any such switch suppresses the toast.
			if(!networkChanged && (this.endNetworkType==null || !this.endNetworkType.isWifi()) && this.startNetworkType!=null && this.startNetworkType.isWifi()){
				// Started on Wi-Fi and ended off it: the session's traffic is shown in a toast.
				TaskExecutor.runOnUiThread(new TrafficNotifyTask(this, pkgName, tempInfo));
			}
			
			//置空当前操作
			this.currentRecord = null;
		}
	}

	/** 计算一次流量 */
	public void countTraffic(String pkgName) {
		//仅对已安装游戏进行操作
		if(app.getRequestCenter().hasInstalledPkg(pkgName)){
			PackageManager pm = app.getPackageManager();

			try {
				// A missing package throws, and uid -1 then skips the reading.
				ApplicationInfo ai = pm.getApplicationInfo(pkgName,
						PackageManager.GET_ACTIVITIES);
				this.uid = ai.uid;
			} catch (Exception e) {
				this.uid = -1;
				Logger.error(e);
			}
			if (this.uid >= 0) {
				long temp;
				long count;
				// On API 18 the totals come from the kernel's per-uid TCP files; on other versions
				// they are TrafficStats receive plus transmit.
				if (Build.VERSION.SDK_INT == 18) {
					temp = this.statsReader.readProcTcpKb(this.uid);
				} else {
					temp = this.statsReader.getRxKb(this.uid)
							+ this.statsReader.getTxKb(this.uid);
				}
				// Trace: beginTracking leaves both counts at 0, so a first reading of 500 becomes
				// the baseline and adds nothing. A later reading of 800 gives a count of 300,
				// which is added to wifi when networkType is WIFI, and the baseline moves to 800.
				if (this.startCount == 0 || this.startCount < this.endCount) {
					this.startCount = temp;
				}
				this.endCount = temp;
				count = this.endCount - this.startCount;
				Logger.debug("MyGame#NetworkMonitor countTrafficData: PackageName: "
						+ pkgName + " NetworkState: " + this.networkType
						+ " startCount: " + this.startCount + " endCount: "
						+ this.endCount + " trafficCount: " + count,
						new Object[0]);

				// A zero or negative difference adds nothing and leaves the baseline where it is,
				// so a counter that drops is never subtracted from the record.
				if (count > 0) {
					// Types not listed here add nothing, yet the baseline still moves past that
					// traffic.
					switch (this.networkType) {
					case WIFI:
						this.currentRecord.wifi += count;
						break;
					case NET_2G:
					case NET_2G_WAP:
					case NET_3G:
						this.currentRecord.gprs += count;
						break;
					}
					this.startCount = this.endCount;
				}
			}
		}
	}
	
	//根据起止时间生成文字：多长时间前玩了多长时间，时长部分高亮
	public static SpannableStringBuilder formatPlayTime(long startTime, long endTime) {
		
		// today is moved to midnight of the current day.
		Calendar today = Calendar.getInstance();
		today.set(Calendar.HOUR_OF_DAY,0);
		today.set(Calendar.MINUTE, 0);
		today.set(Calendar.SECOND, 0);
		long todayMills = today.getTimeInMillis();
		
		SpannableStringBuilder ssb = new SpannableStringBuilder();
		if(startTime > todayMills) {
			ssb.append("刚刚玩了");
		}
		else {
			int seconds  = (int)((todayMills - startTime) / 1000);
			// Example: a start 30 hours before midnight gives 108000 s, and 108000 / 86400 = 1, so
			// the text reads "2天前玩了".
			int timeBefore = 1 + seconds / 86400;
			ssb.append(timeBefore + "天前玩了");
		}
		
		long playTime = (endTime - startTime) / 1000;
		int pos = ssb.length();
		long dur = 0;//持续时间，用于计算高亮文字的Span位置
		// Only the largest whole unit is shown: 5400 s gives 1 小时, and 90 s gives 1 分钟.
		if(playTime >= 86400) {
			dur = playTime / 86400;
			ssb.append((String.valueOf(dur) + "天"));
		}
		else if(playTime >= 3600) {
			dur = playTime / 3600;
			ssb.append((String.valueOf(dur) + "小时"));
		}
		else if(playTime >= 60) {
			dur = playTime / 60;
			ssb.append(String.valueOf(dur) + "分钟");
		}
		else { //秒
			dur = playTime;
			ssb.append((String.valueOf(dur)) + "秒");
		}
		
		// The span starts at pos and covers only the digits of dur, so the unit word is not
		// highlighted.
		ssb.setSpan(new ForegroundColorSpan(0xffff7200), pos, pos + String.valueOf(dur).length(), 
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		
		return ssb;
	}
	
	//将流量的数值转化为有单位的文字
	//原流量数据的单位为：KB
	public static StringBuilder formatTraffic(long trafficBytesCount) {
		StringBuilder sb = new StringBuilder();
		// Example: 2048 KB is not above 1048576 but is above 1024, giving "2.0 M"; exactly 1024 KB
		// stays "1024 K".
		if(trafficBytesCount > 1024 * 1024) { //大于1M用GB显示
			sb.append(String.format("%.1f", (double)trafficBytesCount / (1024 * 1024)) + " G");
		}
		else if(trafficBytesCount > 1024) { //大于1K用MB显示
			sb.append(String.format("%.1f", (double)trafficBytesCount / (1024)) + " M");
		}
		else { //用KB显示
			sb.append(String.valueOf(trafficBytesCount) + " K");
		}
		
		return sb;
	}

	@Override
	public void handleMessage(Message2 msg) {
		switch (msg.what) {
			case NETWORK_STATE_CHANGED:
				// The payload is the NetworkState ordinal, boxed as an Integer.
				int networkStateNum = (Integer)msg.obj;
				NetworkState networkState = NetworkState.values()[networkStateNum];
				if(this.currentRecord!=null) {
					//无论哪次状态变化都计算一次流量(注意顺序)
					countTraffic(this.currentRecord.pkgName);
					if(networkState!=null && networkState.isWifi()) {
						this.networkChanged = true;
					}
				}
				// Assigned after the count, so traffic up to this change is credited to the old
				// type.
				this.networkType = networkState;
				break;
		}
	}
}
