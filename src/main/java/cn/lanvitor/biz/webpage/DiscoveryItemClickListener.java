/*
 * Handles a tap on a discovery list row by mapping the position to an entry in
 * DiscoveryPage.items, sending a click stat and marking the entry read in the cached list. When
 * the item has a name it is opened through DiscoveryPage.openItem. For a priority of 1, a login
 * prompt comes first if the user is not logged in or the login flag is set, and
 * DiscoveryLoginCallback opens the item after login. Items with a null name are still reported and
 * marked but never opened.
 */
package cn.lanvitor.biz.webpage;

import android.view.View;
import android.widget.AdapterView;

import cn.lanvitor.R;
import cn.lanvitor.biz.account.AccountComponent;
import cn.lanvitor.biz.account.core.common.PromptParams;
import cn.lanvitor.biz.stat.StatInfo;
import cn.lanvitor.biz.stat.StatReporter;
import cn.lanvitor.biz.stat.StatisticsManager;
import cn.lanvitor.module.message.EventType;

class DiscoveryItemClickListener implements AdapterView.OnItemClickListener
{
	final DiscoveryPage page;

	DiscoveryItemClickListener(DiscoveryPage page) {

		this.page = page;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view,
			int position, long id) {

		// Positions 1 and above drop by one to skip the header row, so position 3 reads items[2];
		// position 0 is left as 0 and also reads items[0].
		int pos = position;
		if (pos >= 1) {
			pos--;// 排除，加一个header的情况
		}
		
		DiscoveryItem item = (DiscoveryItem)this.page.items.get(pos);
		
		//============发送列表点击统计============
		StatReporter.sendStatWithPositions(null, "discovery", item.getTag(),null, null, "" + pos);
		
		//============列表消除pos点============
	
		this.page.markItemRead(item.getTag());
		
		//============控制单个列表============
		if (item.getName() != null) {
			// Priority comes from the server's loginFlag in parseList; only 1 gates the open
			// behind login, any other value opens at once.
			int priority = item.getPriority();//单个发现小列表登陆逻辑控制
			if(priority == 1 ){
				// 不是登陆状态或者需要全部登陆再判断此处需要判断用户是否登陆
				if (!AccountComponent.getInstance().isLogined() || AccountComponent.getInstance().isLoginFlagSet() )
				{
					//如果不是登陆状态则弹出登陆窗口
					
					PromptParams promptParams = new PromptParams(1);
					promptParams.setButtonText(page.context4.getResources().getString(R.string.login));
					// The hint is the item's pageId, which parseList fills from the server's
					// loginWord, an empty string when absent.
					promptParams.setHint(item.getPageId());
					promptParams.setSubtitle("floatview");
					
					//============== 设置发送登陆事件的统计action ==========//
					StatInfo statinfo2 = new StatInfo();
					statinfo2.a1 = "fx_"+item.getTag();
					promptParams.setItem(statinfo2);
					StatisticsManager.getInstance().addStat("btn_signindialog", "fx", "", "");
					
					// Opening is deferred to the callback, which opens the item only when login
					// reports success.
					AccountComponent.getInstance().login(new DiscoveryLoginCallback(this, promptParams, item));
						
				}
				else{
					
					page.openItem(item);
					
				}
				
				
				
			}
			else{
				page.openItem(item);
				
			}
			
			
			
			
		}

		// Posted after the read mark so listeners refresh the flag state, whether or not the item
		// was opened.
		page.eventBus.post(EventType.DISCOVERY_FLAG_SHOW_STATE, null);//刷新界面

	}

	

}
