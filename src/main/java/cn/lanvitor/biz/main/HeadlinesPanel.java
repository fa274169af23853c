/*
 * Home-page headlines panel that lists text-and-picture ads. load hands a HeadlinesLoader to the
 * executor; showHeadlines then posts HeadlinesUpdate to the UI thread with the ads and banner
 * switches. Tapping a row opens its url with stats added and reports the click. pickColor gives
 * each key a rounded background, rotating through the three drawables in RADIUS_BACKGROUNDS, and
 * caches the choice for the life of the panel.
 */
package cn.lanvitor.biz.main;

import android.content.Context;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.lanvitor.R;
import cn.lanvitor.biz.base.b.MessageListener;
import cn.lanvitor.biz.base.ui.CustomListView;
import cn.lanvitor.biz.main.common.BasePanelView;
import cn.lanvitor.biz.main.common.PanelType;
import cn.lanvitor.biz.stat.StatReporter;
import cn.lanvitor.biz.util.AppUtils;
import cn.lanvitor.lib.task.TaskExecutor;
import cn.lanvitor.model.pojo.AdStatData;
import cn.lanvitor.model.pojo.AdTextPicData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class HeadlinesPanel extends BasePanelView implements AdapterView.OnItemClickListener, MessageListener {

	private static final int[] RADIUS_BACKGROUNDS = new int[] { R.drawable.radius_blue, R.drawable.radius_orange,
			R.drawable.radius_yellow };
	AdTextPicData currentItem;
	List items;
	/**
	 * Never cleared, so a key keeps the background it got first.
	 */
	private HashMap colorByKey = new HashMap();
	private int nextColorIndex = 0;

	private TextView titleView;
	CustomListView listView;
	private HeadlinesAdapter adapter;

	int picWidth;
	int picHeight;
	int roundRadius;

	public HeadlinesPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflater.inflate(R.layout.home_page_top_news_list_layout, this);
		titleView = (TextView) findViewById(R.id.headerLayout).findViewById(R.id.tvTitle);
		titleView.setText(R.string.head_lines);
		listView = (CustomListView) findViewById(R.id.list);
		adapter = new HeadlinesAdapter(this);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		picWidth = context.getResources().getDimensionPixelSize(R.dimen.ad_pic_width);
		picHeight = context.getResources().getDimensionPixelSize(R.dimen.ad_pic_height);
		roundRadius = context.getResources().getDimensionPixelSize(R.dimen.mygame_draw_round_rect_2);
	}

	@Override
	public void showAd(int position) {

	}

	@Override
	public void load(int state) {
		TaskExecutor.execute(new HeadlinesLoader(this));
	}

	@Override
	public void loadInitial() {
		// Subscribes this panel to head-line messages from MainHomePanel before any loading.
		MainHomePanel.getInstance().addListener(MainMessage.MESSAGE_HEAD_LINES, this);

	}

	@Override
	public void recover(int scrollY) {

	}

	@Override
	public boolean handleMessage(Message message) {
		return true;
	}

	public void showHeadlines(ArrayList ads, ArrayList bannerSwitches) {
		// Only both being null counts as empty; if just one is null, the update still runs.
		if (ads == null && bannerSwitches == null) {
			setLoadState(5, true);
			return;
		}
		setLoadState(2, true);
		TaskExecutor.runOnUiThread(new HeadlinesUpdate(this, ads, bannerSwitches));
	}

	// 按key轮流分配圆角背景，同一key始终得到同一背景
	int pickColor(int textType, String key) {
		if (TextUtils.isEmpty(key) || items == null || items.size() == 0) {
			// Returns -1, not a drawable, when the key is empty or there are no items.
			return -1;
		}
		Integer cache = (Integer) colorByKey.get(key);
		int color;
		if (cache == null) {
			color = RADIUS_BACKGROUNDS[nextColorIndex];
			colorByKey.put(key, color);
			// Wraps at 3, the length of RADIUS_BACKGROUNDS, so the index stays in range.
			if (++nextColorIndex >= 3) {
				nextColorIndex = 0;
			}
		} else {
			color = cache.intValue();
		}
		return color;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int poistion, long id) {
		AdTextPicData item = (AdTextPicData) adapter.getItem(poistion);
		// Rows with no item or no url are ignored and report nothing.
		if (item == null || item.url == null)
			return;
		String result = StatReporter.buildAdStatUrl(item.url, "sy",
				"tt", item.stat);
		AppUtils.switchToPage(null, null, result);
		AdStatData.reportStat(item.stat, "ad_click");
		// 向统计上报点击事件
		StatReporter.sendStatWithPositions(null, "index",
				"tt", (item.statCount == 0 ? null : String.valueOf(item.statCount)),
				null, String.valueOf(poistion + 1));
	}

	@Override
	public void refreshContent() {
		initViews();
	}

	/**
	 * Redraws the adapter and refits the list height; it does nothing before the adapter exists.
	 */
	final void initViews() {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
			listView.fitHeightToContent();
		}
	}

	@Override
	protected int getPanelPosition() {
		return PanelType.PANEL_HEAD_LINE.ordinal();
	}
}
