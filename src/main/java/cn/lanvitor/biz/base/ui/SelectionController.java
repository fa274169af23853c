package cn.lanvitor.biz.base.ui;

import java.util.List;

/**
 * Defines entering and leaving a multi-item selection mode, and querying, counting and
 * bulk-changing the checked item positions.
 */
public interface SelectionController {

	// 设置选择模式
	void setSelectionMode(boolean flag);

	// 判断是否为选择模式
	boolean isSelectionMode();

	// 获取已选择的条目的个数
	int getCheckedCount();

	// 全选或清空选择
	boolean selectAll(boolean flag);

	// 判断是否全部被选中
	boolean isAllChecked();

	// 获取已经被选中的项索引列表
	List getCheckedPositions();
}
