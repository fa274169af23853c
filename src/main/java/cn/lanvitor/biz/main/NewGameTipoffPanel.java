/*
 * Shows the home page's new-game tip-off list of articles and opens an article's detail page when
 * a row is tapped. loadInitial() registers the panel with MainHomePanel for the tip-off message.
 * Both load() and unload() start NewGameTipoffLoader on the background executor, and showTipoffs()
 * then binds view statistics and posts NewGameTipoffUpdate to the UI thread. unload() replaces the
 * adapter before loading, while showTipoffs() creates one only when none exists yet.
 */
package cn.lanvitor.biz.main;

import android.content.Context;
import android.os.Message;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;

import cn.lanvitor.R;
import cn.lanvitor.biz.base.b.MessageListener;
import cn.lanvitor.biz.base.ui.CustomListView;
import cn.lanvitor.biz.main.common.BasePanelView;
import cn.lanvitor.biz.main.common.PanelType;
import cn.lanvitor.biz.stat.StatReporter;
import cn.lanvitor.biz.stat.StatisticsManager;
import cn.lanvitor.biz.util.AppUtils;
import cn.lanvitor.biz.util.ViewUtil;
import cn.lanvitor.lib.json.JsonUtils;
import cn.lanvitor.lib.task.TaskExecutor;
import cn.lanvitor.model.pojo.GameArticle;
import cn.lanvitor.module.debug.Logger;

import java.util.ArrayList;

import org.json.JSONObject;

public class NewGameTipoffPanel extends BasePanelView implements View.OnClickListener, AdapterView.OnItemClickListener,
	MessageListener {

	/**
	 * 适配器
	 */
	protected TipoffAdapter adapter = null;
	/**
	 * 资讯视图
	 */
	protected CustomListView listView = null;
	
	/**
	 * 元素间隔
	 */
	protected int itemSpacing = 5;
	
	public NewGameTipoffPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The default of 5 is replaced by 3 dip converted to pixels for the current display
		// density.
		itemSpacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, this.context.getResources().getDisplayMetrics());
		
		inflater.inflate(R.layout.home_page_new_game_tipoff, this);

		// 添加标题栏
		ViewUtil.setupTitleBar(
			findViewById(R.id.home_page_new_game_tipoff_header),
			this.context.getString(R.string.home_page_new_game_tipoff),
			null, null, this
		);
		
		listView = (CustomListView) findViewById(R.id.home_page_new_game_tipoff_list);
		listView.setOnItemClickListener(this);
	}

	@Override
	public boolean handleMessage(Message msg) {
		return true;
	}
	
	/**
	 * 显示爆料列表信息
	 */
	void showTipoffs(ArrayList gameArticles) {
		// The adapter is created here as well, in case this runs before unload().
		if(adapter == null) {
			adapter = new TipoffAdapter(this);
		}
		// Null or empty article lists skip both the statistics and the binding.
		if (gameArticles == null || gameArticles.size() == 0) {
			setLoadState(5, true);
		} else {
			setLoadState(2, true);
			
			// 浏览统计
			ArrayList statList = GameArticle.toAdStatList(gameArticles);
			// View statistics are bound before the rows, using the articles converted to ad stat
			// entries.
			bindViewList(listView, statList);
			
			// 绑定列表数据
			TaskExecutor.runOnUiThread(new NewGameTipoffUpdate(this, gameArticles));
		}
	}

	@Override
	public void load(int position) {
		TaskExecutor.execute(new NewGameTipoffLoader(this));
	}
	
	@Override
	public void hideAd(int position) {
	}
	
	@Override
	protected int getPanelPosition() {
		return PanelType.PANEL_NEW_GAME_BROKE.ordinal();
	}

	@Override
	public void loadInitial() {
		// Registration happens here rather than in the constructor, so the panel only listens for
		// MESSAGE_NEW_GAME_TIPOFF after loadInitial runs.
		MainHomePanel.getInstance().addListener(MainMessage.MESSAGE_NEW_GAME_TIPOFF, this);
	}

	@Override
	public void refreshContent() {
	}

	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.home_page_new_game_tipoff_header: 
			// The header opens the fixed "/newgame/brokeList.html" path in the "common" page and
			// reports position "1".
			String url = "/newgame/brokeList.html";
			AppUtils.switchToPage("common", null, url);
			
			StatisticsManager.getInstance().addStat("btn_getmore", "sy_xyblq", null, null);
			StatReporter.sendStatWithPositions(null, "index", "xyblq", null, null, String.valueOf(1));
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		Logger.error("NewGameTipoffPanel#onItemClick position:" + position);
		
		// The article comes from the adapter at the clicked position; a null result skips both
		// navigation and statistics.
		GameArticle gameArticle = (GameArticle) adapter.getItem(position);
		if(gameArticle != null) {
			// 跳转到详情页面
			int articleId = gameArticle.id;
			int gameId = gameArticle.gameId;
			JSONObject obj = new JSONObject();
			JsonUtils.put(obj, "articleId", articleId);
			JsonUtils.put(obj, "gameId", gameId);
			JsonUtils.put(obj, "type", "broke");
			// The detail tab receives articleId, gameId and type "broke" as JSON.
			AppUtils.switchToTab("game_article", 0, "/article/detail.html", obj);
			
			// 发送统计
			StatisticsManager.getInstance().addStat("detail_news", "sy_xyblq", String.valueOf(articleId), null);
			// Positions count from 2, after the header's "1": row 0 is sent as "2".
			StatReporter.sendStatWithPositions(null, "index", "xyblq", String.valueOf(gameId), null, String.valueOf(position + 2));
		}
	}
	
	/**
	 * 初始化爆料信息列表
	 */
	@Override
	public void unload() {
		// A new adapter is created on each unload, and the list is reloaded straight away.
		adapter = new TipoffAdapter(this);
		TaskExecutor.execute(new NewGameTipoffLoader(this));
	}


}
