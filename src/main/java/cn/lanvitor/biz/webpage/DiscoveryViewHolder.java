/*
 * Caches the subviews of one discovery row, looked up once when DiscoveryAdapter inflates the row
 * and reused while the row is recycled.
 */
package cn.lanvitor.biz.webpage;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

final public class DiscoveryViewHolder {
   
	final DiscoveryAdapter adapter;
	 
	View catalogView;
	ImageView iconView;
	TextView nameView;
	TextView flagNum;
	ImageView flagPoint;
	TextView guideText;
	ImageView guidePic;
	ImageView gotoIcon;
	
	public DiscoveryViewHolder(DiscoveryAdapter discoveryAdapter){
		this.adapter = discoveryAdapter;
	}
}
