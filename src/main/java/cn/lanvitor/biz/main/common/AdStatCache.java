/*
 * Keeps ad reporting data for one panel in three concurrent maps: the ad data bound to each view,
 * stat lists grouped under a "position_location" key, and per-key flags that record whether a slot
 * has already been reported. Callers store data with bindViewList, addViewStat, addStat or
 * addStats. They check and set report flags with getFlag and setFlag, and read data back with
 * getStats, getViewList or getViewData. Only changes to the view map (binding, adding a view stat,
 * clearAll) set the dirty flag. Keyed stats and flags never touch it, and it stays set until
 * markClean is called.
 */
package cn.lanvitor.biz.main.common;

import android.view.View;

import cn.lanvitor.model.pojo.AdStatData;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 广告上报的统计对象
 * 
 * <pre>
 * 处理上报数据的存储
 * 
 * </pre>
 */
class AdStatCache {
	final BasePanelView panel;

	/**
	 * 存储广告view对应的广告数据
	 */
	private ConcurrentHashMap viewData;

	/**
	 * 存在{position}_{location}-{stats}的映射 用于存储各个广告位下的stat
	 */
	private ConcurrentHashMap keyedStats;

	/**
	 * 存在{position}_{location}-{flag}标记
	 * 用于标记各广告位下的stat数据是否已经上报过
	 */
	private ConcurrentHashMap keyedFlags;

	/**
	 * stat data changed flag
	 */
	private boolean dirty;

	/**
	 * ctor
	 */
	public AdStatCache(BasePanelView panel) {
		this.panel = panel;
		this.viewData = new ConcurrentHashMap();
		this.keyedStats = new ConcurrentHashMap();
		this.keyedFlags = new ConcurrentHashMap();
	}

	/**
	 * 存储对应view的多个对应广告数据到view数据中
	 */
	public void bindViewList(View view, List viewData) {
		// A null view or list is ignored, so neither the map nor the dirty flag changes.
		if (view == null || viewData == null) {
			return;
		}
		// Replaces any earlier list for the view; the caller's list object itself is stored, so
		// later changes to it show through here.
		this.viewData.put(view, viewData);
		this.dirty = true;
	}

	/**
	 * 存储对应view对应的单个广告数据到view数据中
	 */
	public void addViewStat(View view, AdStatData stat) {
		if (view == null) {
			return;
		}

		// Each call leaves exactly one stat for the view: an existing list is emptied and reused,
		// otherwise a new one is created. A null stat is still added.
		List viewData = (List) this.viewData.get(view);
		if (viewData == null) {
			viewData = new ArrayList();
			this.viewData.put(view, viewData);
		} else {
			viewData.clear();
		}

		viewData.add(stat);
		this.dirty = true;
	}

	/**
	 * 存储单个广告数据，以{类型，位置}为单位
	 * 
	 * @return 该位置此前是否已有数据
	 */
	public boolean addStat(int position, int location, AdStatData stat) {
		String key = this.makeKey(position, location);
		// Returns true when the key already had a list, even an empty one; e.g. the first
		// addStat(1, 2, s) returns false and the second returns true.
		boolean existed = true;

		List stats = (List) this.keyedStats.get(key);
		if (stats == null) {
			existed = false;
			stats = new ArrayList();
			this.keyedStats.put(key, stats);
		}

		stats.add(stat);

		return existed;
	}

	/**
	 * 存储多个广告数据，以{类型，位置}为单位
	 * 
	 * @return 该位置此前是否已有数据
	 */
	public boolean addStats(int position, int location, List statList) {
		String key = this.makeKey(position, location);
		boolean existed = true;

		List stats = (List) this.keyedStats.get(key);
		if (stats == null) {
			existed = false;
			stats = new ArrayList();
			this.keyedStats.put(key, stats);
		}

		// A null statList throws NullPointerException from addAll, after an empty list may already
		// have been stored under the key.
		stats.addAll(statList);

		return existed;
	}

	/**
	 * 获取某一类型某个位置的统计数据
	 */
	public List getStats(int position, int location) {
		String key = this.makeKey(position, location);
		return (List) this.keyedStats.get(key);
	}

	/**
	 * 获取viewData
	 */
	public ConcurrentHashMap getViewData() {
		return this.viewData;
	}

	/**
	 * 获取指定View的statListObj
	 */
	public List getViewList(View view) {
		return (List) this.viewData.get(view);
	}

	/**
	 * 标记和设置指定类型位置的统计是否已经打点
	 */
	public void setFlag(int position, int location, boolean value) {
		String key = this.makeKey(position, location);
		// A later call for the same key overwrites the flag.
		this.keyedFlags.put(key, value);
	}

	/**
	 * 判断特定的某项数据是否已打点统计
	 */
	public boolean getFlag(int position, int location) {
		String key = this.makeKey(position, location);
		Boolean flag = (Boolean) this.keyedFlags.get(key);
		// A slot that was never flagged reads as not yet reported.
		if (flag == null) {
			return false;
		} else {
			return flag.booleanValue();
		}
	}

	/**
	 * 清除所有
	 */
	public void clearAll() {
		// Unlike clearStats or clearFlags on their own, this also empties the view data and marks
		// the cache dirty.
		this.viewData.clear();
		this.clearStats();
		this.clearFlags();

		this.dirty = true;
	}

	/**
	 * 清除统计数据
	 */
	public void clearStats() {
		this.keyedStats.clear();
	}
	
	/**
	 * 清除所有的打点标记
	 */
	public void clearFlags() {
		this.keyedFlags.clear();
	}

	/**
	 * 生成用于指定广告单位的标记key
	 */
	public String makeKey(int pos, int loc) {
		StringBuilder builder = new StringBuilder();
		// For example, position 3 and location 12 give "3_12"; integers never contain an
		// underscore, so different pairs never share a key.
		builder.append(pos).append("_").append(loc);

		return builder.toString();
	}

	/**
	 * 标记为非脏数据
	 */
	public void markClean() {
		this.dirty = false;
	}

	/**
	 * 查询数据是否有变化
	 */
	public boolean isDirty() {
		return this.dirty;
	}
}
