/*
 * Adapts a ListView's choice mode and its checked-position array to the SelectionController
 * interface. Selection mode means any choice mode other than NONE. Every query checks that first
 * and reads checked states only for positions below the adapter's current count.
 */
package cn.lanvitor.biz.base.ui;

import android.util.SparseBooleanArray;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

public class ListViewSelectionController implements SelectionController {

	private ListView listView;

	public ListViewSelectionController(ListView listView) {
		this.listView = listView;
	}

	@Override
	public int getCheckedCount() {
		int checkedCount = 0;
		// Outside selection mode ListView returns no checked-position array, so this check must
		// come before any read.
		if (isSelectionMode()) {
			ListAdapter listAdapter = listView.getAdapter();
			if (listAdapter == null || listAdapter.getCount() == 0) {
				return 0;
			}
			SparseBooleanArray checkedStatus = listView
					.getCheckedItemPositions();
			int adapterSize = listAdapter.getCount();
			for (int i = 0; i < adapterSize; i++) {
				if (checkedStatus.get(i)) {
					checkedCount++;
				}
			}
		}
		return checkedCount;
	}

	@Override
	public List getCheckedPositions() {
		if (!isSelectionMode()) {
			return new ArrayList(0);
		}
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter == null || listAdapter.getCount() == 0) {
			return new ArrayList(0);
		}
		SparseBooleanArray checkedStatus = listView.getCheckedItemPositions();
		int adapterSize = listAdapter.getCount();
		List checkedPositions = new ArrayList(adapterSize);
		for (int i = 0; i < adapterSize; i++) {
			if (checkedStatus.get(i)) {
				checkedPositions.add(Integer.valueOf(i));
			}
		}
		return checkedPositions;
	}

	@Override
	public boolean isAllChecked() {
		if (isSelectionMode()) {
			ListAdapter listAdapter = listView.getAdapter();
			// An empty adapter counts as all checked, since 0 items equals 0 checked.
			if (listAdapter != null && listAdapter.getCount() == getCheckedCount()) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean selectAll(boolean flag) {
		if (isSelectionMode()) {
			SparseBooleanArray checkedStatus = listView.getCheckedItemPositions();
			// Clearing works in any selection mode, including single choice; checking everything
			// is refused only in single choice.
			if (!flag) {
				checkedStatus.clear();
				return true;
			} else {
				if (listView.getChoiceMode() == ListView.CHOICE_MODE_SINGLE) {
					return false;
				}

				ListAdapter listAdapter = listView.getAdapter();
				// With no adapter there is nothing to check, yet the call still reports true.
				if (listAdapter == null) {
					return true;
				}

				int adapterSize = listAdapter.getCount();
				for (int i = 0; i < adapterSize; i++) {
					checkedStatus.put(i, true);
				}
				return true;
			}
		}
		return false;
	}

	@Override
	public void setSelectionMode(boolean selectionMode) {
		// Turning selection on from NONE always picks multiple choice; a list already in single
		// choice stays single.
		if (selectionMode && !isSelectionMode()) {
			listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		} else if (!selectionMode && isSelectionMode()) {
			listView.setChoiceMode(ListView.CHOICE_MODE_NONE);
		}
	}

	@Override
	public boolean isSelectionMode() {
		return listView.getChoiceMode() != ListView.CHOICE_MODE_NONE;
	}
}
