/*
 * Shows a web-rendered ranking page in a browser tab, with two drop-down panels above it for
 * choosing a category and a rank. A batch 6001 request fetches both lists, and onRequestFinished
 * parses them into rankItems and categoryMap, then rebuilds the category grids and the rank list.
 * A tap on an entry goes to CategoryClickHandler or RankClickHandler, which update cateTag or
 * rankTag, call loadPage to load rank.html with both tags as query parameters, and close the
 * panels after a short delay. refreshSelection keeps the adapter highlights and the two header
 * labels in line with cateTag and rankTag.
 */
package cn.lanvitor.biz.webpage;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lanvitor.R;
import cn.lanvitor.biz.base.browser.NavigationViewClient;
import cn.lanvitor.biz.base.web.BrowserTabController;
import cn.lanvitor.biz.base.ui.CategoryAdapter;
import cn.lanvitor.biz.base.ui.ExpandedListView;
import cn.lanvitor.biz.base.ui.FourColumnGridView;
import cn.lanvitor.biz.base.ui.RankAdapter;
import cn.lanvitor.biz.stat.StatisticsManager;
import cn.lanvitor.biz.util.AppUtils;
import cn.lanvitor.biz.util.PageRouter;
import cn.lanvitor.biz.menu.WebEventReceiver;
import cn.lanvitor.lib.datadroid.requestmanager.Request;
import cn.lanvitor.model.pojo.OrderInfo;
import cn.lanvitor.model.pojo.TagItem;
import cn.lanvitor.module.debug.Logger;
import cn.lanvitor.module.message.Message2;
import cn.lanvitor.net.request.ApiRequests;
import cn.lanvitor.lib.task.TaskExecutor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryRankPage extends BrowserTabController implements View.OnClickListener, WebEventReceiver, cn.lanvitor.lib.datadroid.requestmanager.RequestListener {
	
	// Delay before the panels are hidden after a selection
	static int clickDelayMs = 200;
	
	/**
	 * Maps each group tag to its list of TagItem and is rebuilt from every 6001 response. When the
	 * grid is built, the first group in iteration order also gets the "qb" all-categories entry.
	 */
	private HashMap categoryMap;
	/**
	 * Holds the OrderInfo entries in response order. The first entry supplies the default rankTag
	 * when none is chosen.
	 */
	private List rankItems;
	
	/**
	 * The masks are the panel containers. A mask's visibility is its panel's open state, and a tap
	 * on a mask closes that panel.
	 */
	private RelativeLayout categoryMask = null;
	private RelativeLayout rankMask = null;
	private RelativeLayout categoryButton = null;
	private RelativeLayout rankButton = null;
	
	private LinearLayout categoryScroll = null;
	private LinearLayout rankScroll = null;
	
	/**
	 * The click handlers also post their delayed hide tasks to this view.
	 */
	TextView categoryLabel;
	private TextView rankLabel;	
	/**
	 * The current selection. refreshSelection replaces a null cateTag with "qb" and a null rankTag
	 * with the first rank's tag.
	 */
	String cateTag;
	String rankTag;
	
	private RankAdapter rankAdapter;
	
	/**
	 * Holds one CategoryAdapter per category group, in grid order. Each adapter receives this same
	 * list as its siblings.
	 */
	private List gridAdapters = new LinkedList();
	/**
	 * One handler instance is shared by every CategoryAdapter, and the rank handler below is given
	 * to the RankAdapter.
	 */
	private CategoryClickListener categoryClickListener = new CategoryClickHandler(this);
	private RankClickListener rankClickListener = new RankClickHandler(this);
	
	/**
	 * Inflates the page layout, looks up the buttons, masks, scroll containers and labels, and
	 * sends clicks on the buttons and masks to onClick.
	 */
	public CategoryRankPage(Context context) {
		super(context, R.layout.main_category_rank_page);
		Logger.debug("CategoryRankPage#CategoryRankPage Constructors", new Object[0]);
		
		browserTab.setWebViewClient(new NavigationViewClient());
		
		categoryMask = (RelativeLayout) findViewById2(R.id.category_rank_relative_black_category);
		rankMask = (RelativeLayout) findViewById2(R.id.category_rank_relative_black_rank);
		categoryButton = (RelativeLayout) findViewById2(R.id.category_rank_relative_button_category);
		rankButton = (RelativeLayout) findViewById2(R.id.category_rank_relative_button_rank);
		categoryScroll = (LinearLayout) findViewById2(R.id.category_rank_linear_scroll_category);
		rankScroll = (LinearLayout) findViewById2(R.id.category_rank_linear_scroll_rank);
		categoryLabel = (TextView) findViewById2(R.id.category_rank_text_category);
		rankLabel = (TextView) findViewById2(R.id.category_rank_text_rank);
		
		categoryMask.setOnClickListener(this);
		rankMask.setOnClickListener(this);
		categoryButton.setOnClickListener(this);
		rankButton.setOnClickListener(this);
	}
	
	@Override
	public void onLoadData(Object data) {
		Logger.log("CategoryRankPage#CategoryRankPage onShown", new Object []{});
		super.onLoadData(data);
		if(null != data && data instanceof String) {
			// Requests the category and rank lists on every string load, whichever page branch
			// runs afterwards.
			app.getNetRequester().execute(ApiRequests.getCombinedBatch6001(), this);
			
			JSONObject jo = AppUtils.parseQueryParams((String) data, false);
			if(null == jo) {
				loadPage(null, null);
			} else if(jo.has("refresh")) {
				loadPage(cateTag, rankTag);
			} else {
				loadFromJson(jo);
			}
		}
		onVisibilityChanged(true);
	}
	
	@Override
	public void onRelease() {
		super.onRelease();
		Logger.log("CategoryRankPage#CategoryRankPage onHidden", new Object []{});	
		hideCategoryPanel();
		hideRankPanel();
	}
		
	@Override
	public String getCurrentUrl() {
		return "flbd";
	}
	
	@Override
	public boolean handleBackPressed() {
		return hidePopups();
	}
	
	@Override
	public void onClick(View v) {

		// A button tap toggles its panel, and a tap on a mask area closes that panel.
		switch (v.getId()) {

		case R.id.category_rank_relative_button_category:
			toggleCategoryPanel();
			break;

		case R.id.category_rank_relative_button_rank:

			toggleRankPanel();

			break;

		case R.id.category_rank_relative_black_category:
			hideCategoryPanel();
			break;

		case R.id.category_rank_relative_black_rank:
			hideRankPanel();
			break;

		}
	}
		
	@Override
	public void handleMessage(Message2 msg) {
		// The pump delivers on a worker thread: views change on the UI thread.
		if (!TaskExecutor.onUiThread(this, msg)) {
			return;
		}
		
		switch (msg.what) {
			
			case NETWORK_STATE_CHANGED:
				// 重新加载数据
				app.getNetRequester().execute(ApiRequests.getCombinedBatch6001(), this);
			break;
			
			default:
				super.handleMessage(msg);
		}
	}

	@Override
	public void onRequestError(Request request, Bundle resultData,int progress, int max) {
	}

	@Override
	public void onRequestFinished(Request request, Bundle resultData) {
		
		switch(request.getRequestType()){
			case 6001 :
				String strCategoryList = resultData.getString("categoryList");				
				String strRankList = resultData.getString("rankList");

				try {
					 
					// Both collections are rebuilt from scratch, so entries from an earlier
					// response do not remain.
					rankItems = new ArrayList();
					JSONArray rankArray = new JSONArray(strRankList);
					for (int i = 0, n = rankArray.length(); i < n; i++) {
						JSONObject rankObj = rankArray.getJSONObject(i);
						OrderInfo order = new OrderInfo(
								rankObj.getInt(OrderInfo.orderIdKey),
								rankObj.getString(OrderInfo.tagKey),
								rankObj.getString(OrderInfo.nameKey));
						rankItems.add(order);
					}
					
					categoryMap = new HashMap();					
					JSONArray array = new JSONArray(strCategoryList);
					for (int i = 0, n = array.length(); i < n; i++) {
						JSONObject tagObj = array.getJSONObject(i);
						TagItem tag = new TagItem(
							tagObj.getString(TagItem.groupTagKey),
							tagObj.getString(TagItem.markKey),
							tagObj.getString(TagItem.nameKey));

						// Tags are grouped by group tag while keeping response order within each
						// group. For example, items in groups a, b, a become {a: [first, third],
						// b: [second]}.
						List tags = (List) categoryMap.get(tag.getGroupTag());
						if (null == tags) {
							tags = new ArrayList();
							tags.add(tag);
							categoryMap.put(tag.getGroupTag(), tags);
						} else {
							tags.add(tag);
						}
					}
					
					// The views are cleared only after both arrays have parsed, so a JSONException
					// leaves the old grids and list on screen. Clearing is also what lets the
					// populate methods, which build only into empty containers, run again.
					// gridAdapters is cleared at the same time so that highlighting never reaches
					// discarded grids.
					categoryScroll.removeAllViews();
					gridAdapters.clear();
					rankScroll.removeAllViews();
					populateCategoryGrid();
					populateRankList();
					// Re-applies the current tags to the new adapters and labels.
					refreshSelection(cateTag, rankTag); 
					
				} catch (JSONException e) {
					Logger.error(e);
				}
			break;
		}
	}
	
	/**
	 * An empty category name, or 全部, shows 全部分类. An empty rank name shows 月榜.
	 */
	public void updateTitles(final String cateName, final String rankName){ 
		if (!TextUtils.isEmpty(cateName)) {
			categoryLabel.setText(cateName.equals("全部") ? "全部分类" : cateName);
		} else {
			categoryLabel.setText("全部分类");
		}
		if (!TextUtils.isEmpty(rankName)) {
			rankLabel.setText(rankName); 
		} else {
			rankLabel.setText("月榜");
		}
	}

	/**
	 * Reads cateTag and rankTag from the URL's query. A missing rankTag becomes null and a missing
	 * cateTag becomes "qb". An unparsable URL also sets "qb" but leaves rankTag as it was.
	 */
	public void applyJsonArgs(String url) {
		
		JSONObject args = AppUtils.parseQueryParams(url, false);
		if (null != args) {
			try {
				this.rankTag = args.has("rankTag") ? args
						.getString("rankTag") : null;				
				this.cateTag = args.has("cateTag") ? args
						.getString("cateTag") : "qb";
				
				refreshSelection(cateTag, rankTag);
			} catch (JSONException e) {
				Logger.error(e);
			}
		} else {
			this.cateTag = "qb"; 
			refreshSelection(cateTag, rankTag);
		}
	}
	
	/**
	 * Fills in default tags, looks up their display names, and passes them to the rank adapter,
	 * the category grids and the labels. For example, a null rankTag with rankItems tagged a, b
	 * selects a and its name. If a tag matches more than once, the last match's name wins. If
	 * nothing matches, the name stays null and updateTitles uses its default.
	 */
	public void refreshSelection(final String cateTag , final String rankTag){
		
		this.rankTag = rankTag;

		if (null == this.rankTag && null != rankItems && rankItems.size() > 0) {
			this.rankTag = ((OrderInfo) rankItems.get(0)).getTag();
		}
		String rankName = null;
		if (null != rankItems && !TextUtils.isEmpty(this.rankTag)) {
			for (int i = 0; i < rankItems.size(); i++) {
				rankName = ((OrderInfo) rankItems.get(i)).getTag().equals(this.rankTag) ? ((OrderInfo) rankItems.get(i)).getName() : rankName;
			}
		}

		// A null cateTag means "qb", the all-categories entry that populateCategoryGrid adds.
		this.cateTag = null == cateTag ? "qb" : cateTag;
		String cateName = null;
		if (null != categoryMap) {
			// Every group is scanned, because a mark can be in any group.
			for (Iterator it = categoryMap.keySet().iterator(); it.hasNext();) {
				String key = (String) it.next();
				List value = (List) categoryMap.get(key);
				for (int i = 0; i < value.size(); i++) {
					cateName = ((TagItem) value.get(i)).getMark().equals(this.cateTag) ? ((TagItem) value.get(i)).getName() : cateName;
				}
			}
		}

		scrollToRank(this.rankTag);
		highlightCategory(this.cateTag);

		updateTitles(cateName, rankName);
	} 
	
	/**
	 * Sets the entry whose tag matches as the rank adapter's selected index and redraws the list.
	 * It does nothing until populateRankList has created rankAdapter.
	 */
	public void scrollToRank(String targetTag) {
		if (null != rankItems && !TextUtils.isEmpty(targetTag)) {
			for (int i = 0; i < rankItems.size(); i++) {
				if (((OrderInfo) rankItems.get(i)).getTag().equals(targetTag) && null != rankAdapter) {
					rankAdapter.setSelectedIndex(i);
					rankAdapter.notifyDataSetChanged();
				}
			}
		}
	}
	
	/**
	 * First clears the selection in every grid, then selects the matching position in each grid
	 * that holds the mark, so only those grids keep a selection.
	 */
	public void highlightCategory(String targetMark){
		
		if (null != gridAdapters) {
			
			for (int j = 0; j < gridAdapters.size(); j++) {
				((CategoryAdapter)gridAdapters.get(j)).setSelectedPosition(-1);
			}			
			for (int j = 0; j < gridAdapters.size(); j++) {
				CategoryAdapter adapter = (CategoryAdapter)gridAdapters.get(j);
				List tagItems = adapter.items;
				for (int k = 0; k < tagItems.size(); k++) {
					if (((TagItem)tagItems.get(k)).getMark().equals(targetMark)) {
						adapter.setSelectedPosition(k);
					}
				}
			}
		}
	}
	
	/**
	 * Builds the rank.html URL from the two tags. org.json removes a key whose value is put as
	 * null, so a null tag is left out of the query. The tab is blanked before the new URL loads.
	 * The tags are then stored, and refreshSelection fills in defaults.
	 */
	public void loadPage(String cateTag, String rankTag){
		JSONObject args = new JSONObject();
		try {
			
			args.put("cateTag", cateTag);
			args.put("rankTag", rankTag);

			String url = PageRouter.getHtmlBaseUrl(context2) + "/rank.html" + AppUtils.toQueryString(args);
			browserTab.loadUrl("about:blank"); 
			browserTab.loadResolvedUrl(url);
			this.cateTag = cateTag;
			this.rankTag = rankTag;
			refreshSelection(cateTag, rankTag);
		} catch (JSONException e) {
			Logger.error(e);
		}
	}
	
	/**
	 * Loads rank.html with the given parameters as they are, then takes the tags from the
	 * resulting URL through applyJsonArgs.
	 */
	public void loadFromJson(final JSONObject args){
		
		if (null == args) {
			loadPage(null, null);
		} else {
			String url = PageRouter.getHtmlBaseUrl(context2) + "/rank.html" + AppUtils.toQueryString(args);
			browserTab.loadUrl("about:blank"); 
			browserTab.loadResolvedUrl(url);
			
			this.cateTag = args.has("cateTag") ? this.cateTag : "qb";
			this.rankTag = args.has("rankTag") ? this.rankTag : null;
			
			applyJsonArgs(url); 
		}
	}
	
	/**
	 * Opening the panel records a statistics event; closing it does not.
	 */
	private void toggleCategoryPanel() {

		if (View.GONE == categoryMask.getVisibility()) {
			StatisticsManager.getInstance().addStat("tab_categorylist", "fl", "", "");
			showCategoryPanel();
		} else {
			hideCategoryPanel();
		}
	}

	/**
	 * Only one panel is open at a time, so the rank panel is closed first.
	 */
	private void showCategoryPanel() {
	 
		// Hide the rank panel
		rankMask.setVisibility(View.GONE);
		rankButton.setSelected(false);

		if (View.GONE == categoryMask.getVisibility()) {
			categoryMask.setVisibility(View.VISIBLE);
			categoryButton.setSelected(true);

			// Builds the grid from cached data if the grid is empty. Otherwise, whether no data
			// has arrived yet or the grid already exists, a new 6001 request is sent, and its
			// response rebuilds the views.
			if (null != categoryMap
					&& categoryScroll.getChildCount() < 1) {
				populateCategoryGrid();
			} else {
				app.getNetRequester().execute(ApiRequests.getCombinedBatch6001(),
						this);
			}
		}
	}
	
	private void showRankPanel() {

		// Hide the category panel
		categoryMask.setVisibility(View.GONE);
		categoryButton.setSelected(false);
		// Show the rank panel
		if (View.GONE == rankMask.getVisibility()) {
			rankMask.setVisibility(View.VISIBLE);
			rankButton.setSelected(true);
			if (null != rankItems
					&& rankScroll.getChildCount() < 1) {
				populateRankList();
			} else {
				app.getNetRequester().execute(ApiRequests.getCombinedBatch6001(),
						this);

			}
		}
	}
	
	/**
	 * Unlike hideCategoryPanel and hideRankPanel, this reports whether either panel was actually
	 * open.
	 */
	public boolean hidePopups() {
		boolean hidden = false;
		if (categoryMask.getVisibility() == View.VISIBLE) {
			categoryMask.setVisibility(View.GONE);
			categoryButton.setSelected(false);
			hidden = true;
		}

		if (rankMask.getVisibility() == View.VISIBLE) {
			rankMask.setVisibility(View.GONE);
			rankButton.setSelected(false);
			hidden = true;
		}

		return hidden;
	}

	/**
	 * Always closes both panels, but the result says only whether the category panel was open.
	 */
	final boolean hideCategoryPanel() {
		// Hide the rank panel as well
		rankMask.setVisibility(View.GONE);		
		rankButton.setSelected(false);
		
		boolean categoryShown = categoryMask.getVisibility() == View.VISIBLE;
		if (categoryShown) {
			categoryMask.setVisibility(View.GONE);
			categoryButton.setSelected(false);
		}

		return categoryShown;
	}
	
	/**
	 * Always closes both panels, but the result says only whether the rank panel was open.
	 */
	final boolean hideRankPanel() {
		// Hide the category panel as well
		categoryMask.setVisibility(View.GONE);
		categoryButton.setSelected(false);
		
		boolean rankShown = rankMask.getVisibility() == View.VISIBLE;
		if (rankShown) {
			rankMask.setVisibility(View.GONE);
			rankButton.setSelected(false);
		}

		return rankShown;
	}
	
	private void toggleRankPanel() {

		if (View.GONE == rankMask.getVisibility()) {

			StatisticsManager.getInstance().addStat("tab_categorylist", "bd", "", "");
			showRankPanel();
		} else {
			hideRankPanel();
		}
	}
	
	/**
	 * Builds one four-column grid per category group, each followed by a 1 dp grey separator, and
	 * only into an empty container. With no data, or with the container already filled, it sends a
	 * 6001 request instead.
	 */
	private void populateCategoryGrid() {

		if (null != categoryMap && categoryScroll.getChildCount() < 1) {
			boolean added = false;
			for (int i = 0, capacity = categoryMap.size(); i < capacity; i++) {

				// Groups appear in HashMap iteration order, not in response order.
				String key = (String) categoryMap.keySet().toArray()[i];
				List value = (List) categoryMap.get(key);
				
				if (added == false) {
					// Prepends the qb all-categories entry to the first group only, once per
					// build. The entry lives in categoryMap so that refreshSelection can resolve
					// its name.
					value.add(0, new TagItem("", "qb", "全部"));
					added = true;
				}
				
				GridView gv = new FourColumnGridView(context2);
				gv.setNumColumns(4);
				
				CategoryAdapter categoryAdapter = new CategoryAdapter(context2, categoryClickListener);
				gridAdapters.add(categoryAdapter);
				categoryAdapter.setSiblings(gridAdapters);
				categoryAdapter.setItems(value);
				gv.setAdapter(categoryAdapter);
				
				categoryScroll.addView(gv, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				View v = new View(context2);
				v.setBackgroundColor(Color.rgb(240, 240, 240));
				// Converts 1 dp to pixels for the screen density. For example, this gives 2 px at
				// density 2.0, and 1 px at 1.5 because the cast truncates.
				categoryScroll.addView(v, LayoutParams.MATCH_PARENT, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, context2.getResources().getDisplayMetrics()));				
				// Runs after each grid so the current category is highlighted in the grids built
				// so far.
				refreshSelection(cateTag, rankTag);
			}
		} else {
			app.getNetRequester().execute(ApiRequests.getCombinedBatch6001(), this);
		}
	}
	
	/**
	 * Builds the single rank list into an empty container, with the same 1 dp divider, then marks
	 * the current rankTag. Otherwise it sends a 6001 request.
	 */
	private void populateRankList() {

		if (null != rankItems
				&& rankScroll.getChildCount() < 1) {
			ExpandedListView listView = new ExpandedListView(context2);
			listView.setDivider(new ColorDrawable(Color.argb(255, 240, 240,
					240)));
			listView.setDividerHeight((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, context2.getResources().getDisplayMetrics()));
            rankAdapter = new RankAdapter(context2, rankClickListener);
			rankAdapter.setItems(rankItems);
			listView.setAdapter(rankAdapter);

			rankScroll.addView(listView, LayoutParams.MATCH_PARENT,
					LayoutParams.WRAP_CONTENT);

			scrollToRank(rankTag);
		} else {
			app.getNetRequester().execute(ApiRequests.getCombinedBatch6001(),
					this);
		}
	}	
}
