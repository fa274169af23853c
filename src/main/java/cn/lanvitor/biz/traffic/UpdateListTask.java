/*
 * Applies a loaded list to the traffic page on the UI thread: it stores the list, attaches a fresh
 * adapter and shows or hides the empty notice.
 */
package cn.lanvitor.biz.traffic;

import android.view.View;

import cn.lanvitor.model.pojo.NetUsageInfo;

import java.util.List;

class UpdateListTask implements Runnable{

	final List<NetUsageInfo> apps;
	final LoadAppsTask loader;
	
	UpdateListTask(LoadAppsTask loader,List<NetUsageInfo> apps){
		this.loader = loader;
		this.apps = apps;
	}
	
	@Override
	public void run() {
		this.loader.page.apps = this.apps;
		this.loader.page.adapter = new NetMonitorAdapter(loader.page);
		this.loader.page.appList.setAdapter(this.loader.page.adapter);
		
		// An empty list shows the notice; the list view gets the new adapter either way.
		if (this.loader.page.apps.size() == 0) {
			loader.page.emptyView.setVisibility(View.VISIBLE);
		} else {
			loader.page.emptyView.setVisibility(View.GONE);
		}
	}
	
	
	
}
