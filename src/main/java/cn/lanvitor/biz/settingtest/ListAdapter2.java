/*
 * Feeds TestListPage's items into its ListView, one row per item, and renders each AppUpdateInfo
 * as text in a row layout that is reused through a ListItemHolder tag.
 */
package cn.lanvitor.biz.settingtest;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.lanvitor.R;
import cn.lanvitor.model.pojo.AppUpdateInfo;

class ListAdapter2 extends BaseAdapter {
	final TestListPage page;
	
	ListAdapter2(TestListPage testlistpage){
		page=testlistpage;
	}
	
	public int getCount() {
		// Reads page.items on every call; TestListPage assigns it in initServices before it
		// installs this adapter.
		return page.items.size();
		
	}

	public Object getItem(int position) {
		return  page.items.get(position);
	
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {			
		ListItemHolder holder=null;

		// A row is inflated only when no recycled view is passed in; the holder stored as the
		// view's tag saves the findViewById lookup when a row is reused.
		if(convertView==null){
			convertView = page.activity.getLayoutInflater().inflate(R.layout.settings_test_listview_item, null);
			holder = new ListItemHolder(this);
			holder.text = (TextView) convertView.findViewById(R.id.tvContent);
			convertView.setTag(holder);
		}else{
			holder = (ListItemHolder)convertView.getTag();
		}
		
		// Even positions get the gray background and odd ones none, giving stripes; the else
		// branch clears any gray a recycled row kept from an even position.
		if (position%2==0) {
			convertView.setBackgroundDrawable(page.resources.getDrawable(R.color.gray));
		} else {
			convertView.setBackgroundDrawable(null);
		}
		holder.view = convertView;
		holder.position=position;
		AppUpdateInfo task  = (AppUpdateInfo) getItem(position);
		
		// Line one joins type2, id and title with " | ", followed by content, then url, then
		// fileSize formatted by page.dateFormat as yyyy-MM-dd HH:mm:ss.
		String string=task.type2 + " | "+ task.id + " | "+ task.title+"\n"+
		task.content+"\n"+task.url+"\n"+page.dateFormat.format(task.fileSize);
		
		holder.text.setText(string);
		
		return convertView;
	}


}
