/*
 * Adapter for the package list shown by PkgsPage. Each AppItemInfo whose tag is one character long
 * is a disabled section index row, and every other item is a package row with a checkbox, icon and
 * action button. The checkedStates list runs parallel to items by position, selectedCount counts
 * checked rows, and page.selectedSize totals the sizes of checked rows. Clicks, long clicks and
 * checkbox changes update these three and then refresh the page's delete and select-all buttons.
 * insertItem and removeItem change the list under PkgsPage.LOCK.
 */
package cn.lanvitor.biz.download3;

import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.lanvitor.R;
import cn.lanvitor.biz.base.ui.RecyclableBitmapDrawable;
import cn.lanvitor.biz.base.ui.RecyclingImageView;
import cn.lanvitor.biz.util.AppUtils;
import cn.lanvitor.lib.json.JsonUtils;
import cn.lanvitor.model.pojo.AppItemInfo;
import cn.lanvitor.model.pojo.InstalledGameInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

class PkgListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener, CompoundButton.OnCheckedChangeListener {

	/**
	 * This is the list passed to the constructor, and getItems returns the same list.
	 */
	private List items;
	/** Checkbox是否选中 */
	private List<Boolean> checkedStates;

	private int selectedCount;

	/** 是否开启编辑模式 */
	private boolean editMode;
	final PkgsPage page;

	PkgListAdapter(PkgsPage page, List<AppItemInfo> items) {
		this.page = page;
		this.items = items;
		// Every item starts unchecked.
		this.checkedStates = new ArrayList<Boolean>(this.items.size());
		for (@SuppressWarnings("unused")
		AppItemInfo item : (List<AppItemInfo>) this.items) {
			checkedStates.add(false);
		}
	}

	/**
	 * 设置编辑状态
	 * 
	 * @param editMode
	 *            是否开启编辑模式
	 */
	void setEditMode(boolean editMode) {
		// Views are invalidated only when the mode actually changes.
		if (editMode != this.editMode) {
			this.editMode = editMode;
			this.page.listView.invalidateViews();
		}
	}

	final boolean isEditMode() {
		return editMode;
	}

	final boolean isAllSelected() {
		// This becomes true after selectAll(true), which sets selectedCount to getCount(); index
		// rows are included in that count.
		return getCount() == this.selectedCount;
	}

	void selectAll(boolean allSelected) {
		int size = getCount();
		if (allSelected) {
			// selectedSize jumps straight to the page total or to 0 rather than being summed row
			// by row.
			this.page.selectedSize = this.page.totalSize;
		} else {
			this.page.selectedSize = 0;
		}
		// The states are left alone only when deselecting with nothing selected. When selecting,
		// the list is padded up to getCount(): with 3 states and 5 items, j becomes 2 and two
		// entries are added.
		if (!(this.selectedCount <= 0 && !allSelected)) {
			for (int i = 0; i < this.checkedStates.size(); i++) {
				this.checkedStates.set(i, allSelected);
			}
			if (allSelected) {
				int j = size;
				if (checkedStates.size() < j) {
					j -= checkedStates.size();
					while (--j >= 0) {
						checkedStates.add(allSelected);
					}
				}
			}
		}

		if (allSelected) {
			this.selectedCount = size;
		} else {
			this.selectedCount = 0;
		}
	}

	final List getCheckedStates() {
		return this.checkedStates;
	}

	boolean isItemChecked(int position) {
		// Positions past the end of checkedStates read as unchecked.
		if (position >= this.checkedStates.size()) {
			return false;
		}
		return this.checkedStates.get(position).booleanValue();
	}

	void insertItem(int position, AppItemInfo item) {

		synchronized (PkgsPage.LOCK) {
			// The identity map remembers each existing item's checked state so that states follow
			// their items through the sort. The new item has no entry, so TRUE.equals(null) makes
			// it unchecked.
			Map<Object, Boolean> states = new IdentityHashMap<Object, Boolean>();
			for (int i = 0; i < this.checkedStates.size() && i < this.items.size(); i++) {
				states.put(this.items.get(i), this.checkedStates.get(i));
			}
			this.items.add(position, item);
			// The list is re-sorted by tag, so the position passed in only sets where the item
			// goes before sorting.
			Collections.sort(this.items, new PkgNameComparator(this.page));
			this.checkedStates.clear();
			for (Object o : this.items) {
				this.checkedStates.add(Boolean.TRUE.equals(states.get(o)));
			}
		}
	}

	void removeItem(int position) {
		synchronized (PkgsPage.LOCK) {
			// Removing the item and its state at the same index keeps the two lists aligned.
			this.items.remove(position);
			this.checkedStates.remove(position);
		}
	}

	/**
	 * 获取当前的安装包列表
	 */
	final List getItems() {
		return this.items;
	}

	@Override
	public int getCount() {
		return this.items.size();
	}

	@Override
	public Object getItem(int position) {
		if (position < this.items.size()) {
			return this.items.get(position);
		}
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean isEnabled(int position) {
		// Index rows (view type 1) cannot be clicked.
		return getItemViewType(position) == 1 ? false : super
				.isEnabled(position);
	}

	@Override
	public int getItemViewType(int position) {
		return ((AppItemInfo) items.get(position)).tag.length() == 1 ? 1 : 0;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public View getView(int position, View container, ViewGroup parent) {
		int type = getItemViewType(position);

		LayoutInflater inflater;
		View row = container;
		ViewHolder holder;
		// A holder is made only for a freshly inflated row; recycled rows bring theirs back
		// through getTag. The two view types keep index and package layouts from being swapped
		// when rows are reused.
		if (container == null) {
			holder = new ViewHolder(page);
			inflater = LayoutInflater.from(page.context2);
			if (type == 1) {
				row = inflater.inflate(
						R.layout.main_more_pkgs_listview_index, null);
				holder.indexView = (TextView) row.findViewById(R.id.indexTv);
			} else {
				row = inflater.inflate(R.layout.main_more_pkgs_listview_item,
						null);
				holder.checkBox = (CheckBox) row.findViewById(R.id.cbItemId);
				holder.iconView = (RecyclingImageView) row.findViewById(R.id.ivAppIcon);
				holder.nameView = (TextView) row.findViewById(R.id.tvAppName);
				holder.infoView = (TextView) row.findViewById(R.id.tvPkgInfo);
				holder.actionButton = (Button) row.findViewById(R.id.btnItemButton);
				// One checkbox listener serves every row; holder.position later tells which row
				// changed.
				holder.checkBox.setOnCheckedChangeListener(this);
				holder.actionButton.setOnClickListener(this.page);

				holder.expandView = row.findViewById(R.id.expandable);
				holder.expandView.setOnClickListener(this.page);
				row.setTag(holder);
				holder.expandView.setTag(holder);
			}
			row.setTag(holder);
		} else {
			holder = (ViewHolder) row.getTag();
		}
		if (type == 1) {
			holder.indexView.setText(((AppItemInfo) items.get(position)).name);
		} else {
			// Pads the state list when position lies past it. For example, with 3 states and
			// position 5, two false entries are added and the size becomes 5.
			if (position >= this.checkedStates.size()) {
				int addCount = position - this.checkedStates.size();
				for (int i = 0; i < addCount; i++) {
					this.checkedStates.add(false);
				}
			}
			AppItemInfo item = (AppItemInfo) this.getItem(position);
			holder.position = position;

			if (this.editMode) {
				holder.checkBox.setVisibility(View.VISIBLE);

				holder.actionButton.setVisibility(View.GONE);
			} else {
				holder.checkBox.setVisibility(View.GONE);

				holder.actionButton.setVisibility(View.VISIBLE);
			}

			if (item != null) {
				holder.nameView.setText(item.name);
				holder.infoView.setText(item.title);
				holder.actionButton.setTag(position);
				loadItemIcon(item, holder);
				// timestamp carries the item size, which onItemLongClick adds to or subtracts from
				// page.selectedSize.
				holder.timestamp = item.size;
			}
			// The checkbox's tag is the holder, so onItemCheckChanged can find the position. This
			// setChecked also fires onCheckedChanged, but the box is not pressed, so the count
			// stays the same.
			holder.checkBox.setTag(holder);
			holder.checkBox.setChecked(isItemChecked(position));
			// With noAnimation set, the expandable area is collapsed and its bottom margin is set
			// to page.scrollOffset.
			if (this.page.noAnimation) {
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) holder.expandView
						.getLayoutParams();
				lp.bottomMargin = this.page.scrollOffset;
				holder.expandView.setVisibility(View.GONE);
			}
		}
		return row;
	}

	/**
	 * 先从缓存取图标, 没有则解析安装包, 再没有则用已安装应用的图标
	 */
	private void loadItemIcon(AppItemInfo item, ViewHolder holder) {
		try {
			String gameInfoId = AppUtils.concatIdAndString(-1,
					item.packageName);
			// Icons are cached by the key concatIdAndString(-1, packageName). On a miss the APK at
			// item.url is parsed and its bitmap is cached. Any exception, such as a null parse
			// result or an icon that is not a bitmap, ends in the default icon.
			RecyclableBitmapDrawable bd = this.page.moduleConfig
					.get(gameInfoId);
			if (bd == null) {
				item = ApkUtils.buildApkInfo(
						this.page.context2, item.url);
				if (item.icon != null) {
					BitmapDrawable b = (BitmapDrawable) item.icon;
					bd = new RecyclableBitmapDrawable(this.page.resources,
							b.getBitmap());
					this.page.moduleConfig.put(gameInfoId, bd);
				}
			}

			if (bd != null) {
				holder.iconView.setImageDrawable(bd);
			} else {
				// If no icon was cached or parsed, the installed app's icon is used when the
				// request center knows the package.
				InstalledGameInfo gameInfo = this.page.app.getRequestCenter()
						.getInstalledGame(item.packageName);
				if (gameInfo != null) {
					holder.iconView.setImageDrawable(gameInfo
							.getAppIcon(this.page.packageManager));
				} else {
					holder.iconView.setImageResource(R.drawable.default_icon_9u);
				}
			}
		} catch (Exception ex) {
			holder.iconView.setImageResource(R.drawable.default_icon_9u);
		}
	}

	private void updateSelectionState() {
		if (this.selectedCount > 0) {
			this.page.updateDeleteButton();
		} else {
			this.page.resetDeleteButton();
		}
	}

	public void updateSelectAllText() {
		if (isAllSelected()) {
			this.page.selectAllButton.setText(this.page.resources
					.getText(R.string.un_selectAll));
		} else {
			this.page.selectAllButton.setText(this.page.resources
					.getText(R.string.selectAll));
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		onItemCheckChanged(buttonView, isChecked);
	}

	/**
	 * 某应用选中状态切换
	 * 
	 * <pre>
	 * 1 更改选中状态
	 * 2 更改选中数
	 * 3 请求刷新ActionBar
	 * </pre>
	 * 
	 * @param isChecked
	 *            被切换的状态
	 */
	private void onItemCheckChanged(CompoundButton c, boolean isChecked) {
		// Changes that arrive before any state exists are ignored.
		if (this.checkedStates.size() == 0)
			return;
		// Only a pressed box (a user tap) changes the count. Calls to setChecked from code are not
		// pressed, and the callers that make them adjust the count themselves, so each toggle is
		// counted once.
		if (c.isPressed()) {
			adjustSelectedCount(isChecked);
		}
		ViewHolder holder = (ViewHolder) c.getTag();
		this.checkedStates.set(holder.position, isChecked);
		updateSelectAllText();
		this.page.topBar.requestLayout();
		updateSelectionState();
	}

	private void adjustSelectedCount(boolean isChecked) {
		if (isChecked) {
			this.selectedCount++;
		} else {
			this.selectedCount--;
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		try {
			// A long press enters edit mode if needed, collapses any expanded item, then toggles
			// this row.
			if (!this.editMode) {
				this.page.toggleEditMode();
			}
			this.page.restoreExpandedItem();

			ViewHolder holder = (ViewHolder) view.getTag();
			CheckBox c = holder.checkBox;

			if (c != null) {
				c.setChecked(!c.isChecked());

				adjustSelectedCount(c.isChecked());
				this.checkedStates.set(position, c.isChecked());

				if (c.isChecked()) {
					// The row's size, kept in holder.timestamp, keeps page.selectedSize in step
					// with the checked rows.
					this.page.selectedSize += holder.timestamp;
				} else {
					this.page.selectedSize -= holder.timestamp;
				}
				updateSelectionState();
				updateSelectAllText();
			}
		} catch (Exception ex4Child) {
		}
		// Returning true consumes the long press.
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		try {
			// In edit mode a click toggles the row. Otherwise the row expands only if it is
			// enabled (not an index row) and no scan is running.
			if (this.editMode) {
				ViewHolder holder = (ViewHolder) view.getTag();
				CheckBox c = holder.checkBox;
				c.setChecked(!c.isChecked());

				adjustSelectedCount(c.isChecked());
				this.checkedStates.set(position, c.isChecked());
				updateSelectionState();
				updateSelectAllText();
			} else if (this.page.adapter != null
					&& this.page.adapter.isEnabled(position)
					&& !this.page.scanning) {
				this.page.expandItem(parent, view, position);
			}
		} catch (Exception ex) {
		}
	}
}
