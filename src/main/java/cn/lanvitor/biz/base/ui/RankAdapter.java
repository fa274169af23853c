/*
 * Lists OrderInfo entries by name and tracks one selected row, drawn in a highlight color while
 * the other rows are grey. Each row view carries its position as its tag. A click reads that tag,
 * moves the selection, redraws the list and passes the entry's tag and the clicked view to the
 * RankClickListener.
 */
package cn.lanvitor.biz.base.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.lanvitor.R;
import cn.lanvitor.biz.webpage.RankClickListener;
import cn.lanvitor.model.pojo.OrderInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 排行榜的adapter
 *
 */
public class RankAdapter extends BaseAdapter implements View.OnClickListener {

	private Context context = null;
	
	private RankClickListener listener = null;
	
	/**
	 * Holds OrderInfo objects, since getView and onClick cast every entry to that type.
	 */
	private List items = new ArrayList();
	
	private int selectedIndex = 0;
	
	LayoutInflater inflater;
	
	public RankAdapter(Context context, RankClickListener listener) {
		this.context = context;
		this.listener = listener;
		inflater = LayoutInflater.from(context);
	}
	
	/**
	 * Replaces the contents and resets the selection to the first row.
	 */
	public void setItems(List orders) {
		items.clear();
		items.addAll(orders);
		selectedIndex = 0;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (convertView == null) {
			view = inflater.inflate(R.layout.category_page__items_rank, null);
			// The click listener is attached only when a row is first inflated; recycled views
			// keep it and just receive a new position tag.
			view.setOnClickListener(this);
		}
		
		OrderInfo dto = (OrderInfo)getItem(position);
		TextView tvRank = (TextView) view.findViewById(R.id.tvRank);
		tvRank.setText(dto.getName());
		// Retagging on every bind keeps the tag matching the current position after the view is
		// recycled.
		view.setTag(position);
		if(selectedIndex == position){
			tvRank.setTextColor(Color.rgb(71, 199, 198));
		}else{
			tvRank.setTextColor(Color.rgb(103, 103, 103));
		}
		
		return view;
	}
	
	/**
	 * Does not redraw; notifyDataSetChanged must follow for the highlight to move.
	 */
	public void setSelectedIndex(int selected) {
		selectedIndex = selected;
	}

	@Override
	public void onClick(View v) {
		Object tag = v.getTag();
		int position = (Integer) tag;
		selectedIndex = position;
		notifyDataSetChanged();
		if(listener != null) {
			OrderInfo dto = (OrderInfo)getItem(position);
			listener.setRank(dto.getTag());
			listener.onClick(v);
		}
	}

}
