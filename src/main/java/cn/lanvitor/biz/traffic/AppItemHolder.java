/*
 * Holds the icon and text views of one row in the traffic list, together with the page that owns
 * it.
 */
package cn.lanvitor.biz.traffic;

import android.widget.ImageView;
import android.widget.TextView;

class AppItemHolder {
	
	final NetworkMonitorGamePage page;
	
	AppItemHolder(NetworkMonitorGamePage page){
		this.page = page;
	}
	
	ImageView icon;
	TextView titleView;
	TextView sizeView;
	TextView dateView;

}
