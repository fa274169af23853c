/*
 * Adapter that shows TagItem entries as buttons and tracks one selected position. A click records
 * the tapped position and repaints. It then sets the selection to -1 in every other adapter in the
 * shared sibling list, so only one group keeps a selection, and reports the item's mark to the
 * CategoryClickListener. setItems copies the entries into its own list, while setSiblings keeps
 * the list it is given.
 */
package cn.lanvitor.biz.base.ui;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;

import cn.lanvitor.R;
import cn.lanvitor.biz.webpage.CategoryClickListener;
import cn.lanvitor.model.pojo.TagItem;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class CategoryAdapter extends BaseAdapter implements View.OnClickListener{
	// 选中的项索引
	private int selectedPosition = -1;
	private Context context = null;
	private CategoryClickListener listener = null;
	/**
	 * Filled by setItems, which copies the given entries, so later changes to the caller's list do
	 * not show here.
	 */
	public List items = new ArrayList();
	/**
	 * Stored by reference, so all adapters handed the same list share one set of siblings; every
	 * element must be a CategoryAdapter because onClick casts each one.
	 */
	private List siblings = new LinkedList();

	public CategoryAdapter(Context context, CategoryClickListener listener) {
		this.context = context;
		this.listener = listener;
	}
	public void setItems(List items){
		this.items.clear();
		this.items.addAll(items);
		this.notifyDataSetChanged();
	}
	public void setSiblings(List sliblings){
		this.siblings = sliblings;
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
	public View getView(int position, View view, ViewGroup parent) {
		Button button;
		// A new button is built only when there is no recycled view; a recycled one keeps its
		// size, background and click handler and only gets new text, tag and colour below.
		if(view == null){
			button = new Button(context);
			button.setGravity(Gravity.CENTER);
			button.setMinHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 35,  context.getResources().getDisplayMetrics()));
			button.setFocusable(false);
			button.setOnClickListener(this);
			button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
			button.setBackgroundResource(R.drawable.main_category_rank_button_corner_selector);
		}else{
			button = (Button)view;
		}
		
		button.setText(((TagItem)getItem(position)).getName());
		// The tag carries the position so onClick can look up the item; with three items, tapping
		// the third button gives tag 2.
		button.setTag(position);
		if(selectedPosition == position){
			button.setTextColor(context.getResources().getColor(R.color.category_rank_text_category_selected));
		}else{
			button.setTextColor(Color.rgb(103, 103, 103));
		}
		return button;
	}
	
	public void setSelectedPosition(int selectedPosition) {
		this.selectedPosition = selectedPosition;
		this.notifyDataSetChanged();
	}
	
	@Override
	public void onClick(View v) {
		// Without a listener a click changes nothing, not even the selection.
		if(listener != null){
			selectedPosition = (Integer) v.getTag();
			TagItem selectedItem = (TagItem)getItem(selectedPosition);
			notifyDataSetChanged();
			// Every adapter other than this one gets -1, which matches no position, so all its
			// buttons turn grey.
			for(Object object : siblings){
				CategoryAdapter adapter = (CategoryAdapter) object;
				if(!adapter.equals(this)){
					adapter.setSelectedPosition(-1);
				}
			}
			// The listener receives the item's mark rather than its display name, and then the
			// pressed view itself.
			listener.setCategory(selectedItem.getMark());
			listener.onClick(v);
		}
	}
}
