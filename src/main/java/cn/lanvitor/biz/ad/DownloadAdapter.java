/*
 * Presents a caller-owned list through the GameListAdapter contract. Count, lookup and getItems
 * all read the very list passed to the constructor, so the caller's later edits show on the next
 * call.
 */
package cn.lanvitor.biz.ad;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class DownloadAdapter extends GameListAdapter {

	/**
	 * 我的游戏页的下载管理
	 */
	public static int TYPE_DEFAULT = 0;

	/**
	 * 游戏推荐的下载管理 新的游戏
	 */
	public static int TYPE_RECENT = 1;

	private List items;

	public List getItemList() {
		return items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		// Positions at or past the end give null rather than throwing.
		return position < items.size() ? items.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return convertView;
	}

	@Override
	public List getItems() {
		return getItemList();
	}

	protected DownloadAdapter(List items, Context context) {
		super(items, context);
		this.items = items;
	}

}
