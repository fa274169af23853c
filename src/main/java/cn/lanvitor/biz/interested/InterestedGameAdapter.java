/*
 * Adapts a list of FollowGame entries into rows of the ListView on InterestedGamePage, reusing
 * each row through a GameItemHolder kept as the row's tag. Each bind shows either a checkbox or a
 * delete button, depending on whether the page's list view is in multiple-choice mode. Delete
 * clicks go straight to the page, which can read the clicked game from the button's tag.
 */
package cn.lanvitor.biz.interested;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import cn.lanvitor.R;
import cn.lanvitor.biz.base.ui.RecyclingImageView;
import cn.lanvitor.model.pojo.FollowGame;
import cn.lanvitor.module.imagecache.BitmapLoader;

import java.util.ArrayList;
import java.util.List;

class InterestedGameAdapter extends BaseAdapter { 
	/**
	 * Can be replaced through setItems, even with null; getCount then reports zero rows.
	 */
	List<FollowGame> items;
	
	/** 指向外部类的引用*/
	final InterestedGamePage panel; 

	InterestedGameAdapter(InterestedGamePage page) { 	
		items = new ArrayList<FollowGame>();
		this.panel = page;
	} 

	public Object getItem(int i) { 
		return getItemAt(i);
	} 

	public void setItems(List<FollowGame> _items) {
		// Keeps the caller's list reference instead of copying it, so the caller's later changes
		// appear after notifyDataSetChanged.
		items = _items;
	}

	public int getCount() { 
		return items == null ? 0 : items.size();
	}

	/** 
	 * getItemAt:通过索引拿到FollowGame对象. 
	 * @param index
	 * @return 
	 */
	public FollowGame getItemAt(int index) {
		return items.get(index);
	}

	public long getItemId(int position) { 
		// The row id is the position itself, so it changes whenever items shift.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		GameItemHolder holder = null;
		if (convertView == null) { 
			convertView = LayoutInflater.from(panel.context2).inflate(R.layout.more_my_interested_game_list_item, null);
			holder = new GameItemHolder();
			holder.checkBox							= (CheckBox) convertView.findViewById(R.id.checkbox);
			holder.button							= (Button) convertView.findViewById(R.id.btnItemDelete);
			holder.image						= (RecyclingImageView) convertView.findViewById(R.id.ivAppIcon);
			holder.titleText							= (TextView) convertView.findViewById(R.id.tvTitle);
			holder.subtitleText						= (TextView) convertView.findViewById(R.id.tvBookGiftSummary);
			convertView.setTag(holder); 
			//给删除按钮增加点击事件
			holder.button.setOnClickListener(panel);
		} else { 
			holder = (GameItemHolder) convertView.getTag(); 
		}
		// Visibility is reset on every bind, because a recycled row may still carry the other
		// mode's state.
		if (isEditMode()) {
			holder.button.setVisibility(View.GONE);
			holder.checkBox.setVisibility(View.VISIBLE);
		} else {
			holder.checkBox.setVisibility(View.GONE);
			holder.button.setVisibility(View.VISIBLE);
		}
		
		FollowGame adModel = getItemAt(position);
		
		BitmapLoader.displayIcon(holder.image, adModel.iconUrl, R.drawable.default_icon_9u);
		holder.titleText.setText(adModel.title);
		holder.subtitleText.setText(adModel.summary);
		//储存删除的游戏对象,便于以后得到删除的游戏对象
		holder.button.setTag(getItemAt(position));
		return convertView;
	}
	
	private boolean isEditMode() {
		// Edit mode is read from the list view itself, not stored in the adapter.
		return panel.listView.getChoiceMode() == ListView.CHOICE_MODE_MULTIPLE;
	}
}
