/*
 * Shows the list of recorded game traffic sessions. Each onLoadData starts LoadAppsTask on a
 * worker thread, which keeps only the stored records of installed games. UpdateListTask then sets
 * apps, the adapter and the empty notice on the UI thread. The header's back button returns to the
 * sliding menu or pops the page, depending on the Boolean passed as load data.
 */
package cn.lanvitor.biz.traffic;

import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.lanvitor.R;
import cn.lanvitor.biz.base.web.BaseInflatedView;
import cn.lanvitor.lib.task.TaskExecutor;
import cn.lanvitor.model.db.DaoFactory;
import cn.lanvitor.model.db.NetworkMonitorDao;
import cn.lanvitor.model.pojo.NetUsageInfo;
import cn.lanvitor.module.message.EventType;
import cn.lanvitor.module.message.Message2;
import cn.lanvitor.module.message.MessageListener;

import java.util.List;

public class NetworkMonitorGamePage extends BaseInflatedView implements View.OnClickListener,MessageListener{

		
	/**
	 * UpdateListTask reads emptyView and appList, so initViews must run before any load.
	 */
	View emptyView;
	
	ListView appList;
	NetMonitorAdapter adapter;
	List<NetUsageInfo> apps;

	/**
	 * Starts as true, and only a non-null Boolean load argument changes it.
	 */
	private boolean fromMenu = true;
	NetworkMonitorDao trafficDao;
	
	public NetworkMonitorGamePage(Context context) {
		super(context, R.layout.more_network_monitor_game_page);
		trafficDao = DaoFactory.getDao(NetworkMonitorDao.class);
		initServices();
		initViews();
	}
	
	@Override
    public void onLoadData(Object data) {
    	super.onLoadData(data);
    	loadApps();
    	if(data!=null){
    		// Set after loadApps has started; the back button reads it, and the list load does
    		// not.
    		fromMenu = (Boolean)data;
    	}
    }
	private void initServices(){
		TextView title = (TextView)findViewById2(R.id.tvHeaderBarTitle);
		title.setOnClickListener(this);
		title.setText("流量监控");
		findViewById2(R.id.btnHeaderBarBack).setOnClickListener(this);
	}
	
	private void initViews(){
		emptyView = findViewById2(R.id.tvEmptyListNotice);
		appList = (ListView)findViewById2(R.id.lvAppList);
	}
	
	private void loadApps(){
		TaskExecutor.execute(new LoadAppsTask(this));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnHeaderBarBack:
			if(fromMenu){
				eventBus.postWithArg(EventType.SLIDING_MENU_REBOUND, null, 3);
			}else{
				eventBus.postWithArg(EventType.POP_PAGE, null, 3);
			}
			break;
		case R.id.tvHeaderBarTitle:
			resetScroll();
			break;
		default:
			break;
		}
	}

	@Override
	public void handleMessage(Message2 msg) {

	}

	@Override
	public boolean handleBackPressed() {
		// Back always posts the sliding-menu event, whatever fromMenu holds, and returns false.
		eventBus.postWithArg(EventType.SLIDING_MENU_REBOUND, null, 3);
		return false;
	}


	@Override
	public void resetScroll() {
		super.resetScroll();
		appList.scrollTo(0, 0);
	}

}
