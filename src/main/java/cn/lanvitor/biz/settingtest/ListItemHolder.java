/*
 * Per-row cache for ListAdapter2, holding the row's TextView, the row view and its position,
 * refreshed on each getView call.
 */
package cn.lanvitor.biz.settingtest;

import android.view.View;
import android.widget.TextView;

public class ListItemHolder {
	final ListAdapter2  owner;
	public ListItemHolder(ListAdapter2 login){
		owner=login;
	}
		
	TextView text;
	View view;
	int position;
}
