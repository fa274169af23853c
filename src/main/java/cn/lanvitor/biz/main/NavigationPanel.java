/*
 * Shows the home page's navigation grid and a badge with the number of new gifts. loadInitial()
 * builds navNames from resources and creates the NavigationAdapter that later count updates and
 * clicks redraw. The gift count is taken from the application cache key "UCGC.gift.newCount" when
 * set, or else requested through MainHomePanel with MESSAGE_GET_GIFT_INCR_COUNT. Grid taps map the
 * tapped cell's label to a tab, a page path and a stat tag, and a tap on the gift cell zeroes the
 * count.
 */
package cn.lanvitor.biz.main;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import cn.lanvitor.R;
import cn.lanvitor.app.NineGameClientApplication;
import cn.lanvitor.biz.base.b.MessageListener;
import cn.lanvitor.biz.main.common.BasePanelView;
import cn.lanvitor.biz.main.common.PanelType;
import cn.lanvitor.biz.stat.StatReporter;
import cn.lanvitor.biz.util.AppUtils;
import cn.lanvitor.lib.task.TaskExecutor;

import java.util.ArrayList;

public class NavigationPanel extends BasePanelView implements AdapterView.OnItemClickListener, MessageListener {

    private GridView navGrid;
    NavigationAdapter navAdapter;
    String[] navNames;
    /**
     * Never negative: it starts at 0 and setGiftCount ignores negative values, so it keeps its
     * last accepted count.
     */
    private int giftCount = 0; // 礼包数

    public NavigationPanel(Context context, AttributeSet attrs) {
        super(context, attrs);

        // 初始化View
        inflater.inflate(R.layout.navigation_bar, this);

        // 绑定导航布局
        this.navGrid = (GridView) this.findViewById(R.id.nav_grid);
        navGrid.setOnItemClickListener(this);
    }

    @Override
    public void loadInitial() {
        // 初始化导航栏
        this.initNavItems();

    }

    @Override
    public void refreshContent() {
        // 加载礼包数量
        this.loadGiftCount();
    }

    @Override
    protected int getPanelPosition() {
        return PanelType.PANEL_NAVIGATION.ordinal();
    }

    /**
     * msg is ignored; the gift count is refreshed from the cache or requested before
     * NavigationLoadTask is queued.
     */
    @Override
    public void load(int msg) {

        // 单独加载礼包数量
        this.loadGiftCount();

        // 加载数据
        TaskExecutor.execute(new NavigationLoadTask(this));

    }

    /**
     * 加载礼包数量
     */
    private void loadGiftCount() {
        // "-1" means nothing cached. The count is then requested through MainHomePanel, and the
        // reply arrives in handleMessage(Message).
        String incrCountCache = NineGameClientApplication.getCacheOrDefault("UCGC.gift.newCount", "-1");
        if ("-1".equals(incrCountCache)) { // 没有缓存
            Message message = MainHomePanel.getInstance().createMessage(this,
                    MainMessage.MESSAGE_GET_GIFT_INCR_COUNT);
            MainHomePanel.getInstance().dispatchMessage(message);
            // State 1 is set while the request is pending; handleMessage later sets state 5 or 2.
            setLoadState(1, true);
        } else { // 使用缓存
            try {
                // A cached value that is not an integer is ignored and giftCount keeps its
                // previous value; a cached "-5" parses, but setGiftCount drops it.
                this.setGiftCount(Integer.parseInt(incrCountCache));
            } catch (NumberFormatException e) {
            }
            // Relies on loadInitial() having created navAdapter before refreshContent() or load().
            navAdapter.notifyDataSetChanged();
            setLoadState(2, true);
        }

    }

    public void onLoadStateChanged(int loadState) {

    }

    @Override
    public void reset() {
        MainHomePanel.getInstance().removeListener(MainMessage.MESSAGE_NAV_INFO, this);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Only the gift-count reply is read; any other what value is still reported as handled.
        if (msg.what == MainMessage.MESSAGE_GET_GIFT_INCR_COUNT.ordinal()) {
            Bundle data = msg.getData();
            // Bundle.getInt returns 0 when the key is absent, which then leads to state 5.
            int incrCount = data.getInt("incrCount");
            this.setGiftCount(incrCount);
            setLoadState(giftCount == 0 ? 5 : 2, false);
            navAdapter.notifyDataSetChanged();
        }
        return true;
    }

    /**
     * 设置新礼包数
     *
     * @param giftCount
     */
    private void setGiftCount(int giftCount) {
        // Accepted values, including 0, are also written back to the cache as text, so the next
        // loadGiftCount uses the cache instead of sending a request.
        if (giftCount >= 0) {
            this.giftCount = giftCount;
            NineGameClientApplication.putCache("UCGC.gift.newCount", String.valueOf(this.giftCount));
        }
    }

    /**
     * 绑定主页导航应用
     */
    private void initNavItems() {

        // 获取导航资源名
        navNames = getResources().getStringArray(R.array.nav_names);

        // 绑定导航栏Adapter
        this.navAdapter = new NavigationAdapter(this);

        // UI绑定adapter
        this.navGrid.setAdapter(this.navAdapter);
    }

    /**
     * 显示礼包更新数目
     *
     * @param tv
     */
    void updateGiftBadge(TextView tv, String title) {

        // The badge appears only on the cell labelled 礼包 and only for a positive count; counts
        // above 99 read "99+", so 150 shows "99+" and 7 shows "7".
        if ("礼包".equals(title)) {
            tv.setVisibility(giftCount > 0 ? View.VISIBLE : View.INVISIBLE);
            if (tv.getVisibility() == View.VISIBLE) {
                tv.setText(giftCount > 99 ? "99+" : String.valueOf(giftCount));
            }
        } else {
            tv.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 更新默认导航栏名称
     */
    void applyNavNames(ArrayList navInfoList) {
        // 重新加载导航栏名称
        int count = navNames.length;
        // navInfoList must hold at least navNames.length strings, or get(i) throws; extra entries
        // are dropped, so this never changes the number of cells.
        String[] navNamesNew = new String[count];
        // 按名称顺序加载导航名称

        for (int i = 0; i < count; i++) {
            navNamesNew[i] = (String) navInfoList.get(i);
        }
        navNames = navNamesNew;

        // 刷新UI
        TaskExecutor.runOnUiThread(new NavigationRefreshTask(this));
    }

    /*
     * (non-Javadoc)
     * @see
     * android.widget.AdapterView.OnItemClickListener#onItemClick(android.widget.AdapterView
     * , android.view.View, int, long)
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // 根据导航栏Tag
        NavigationViewHolder viewHolder = (NavigationViewHolder) view.getTag();
        if (viewHolder == null)
            return;

        // 跳转URL
        String targetUrl = null;
        String tab = null;
        // Every branch keeps -1, so no second-level tab is requested.
        int subTabIndex = -1;// 无二级tab
        String statTag = null;
        if ("网游".equals(viewHolder.label)) {
            tab = "netgame";
            targetUrl = "/netgame.html";
            statTag = "wy";
        } else if ("新游".equals(viewHolder.label)) {
            tab = "common";
            targetUrl = "/newgame.html"; // 新游推荐
            statTag = "xy";
        } else

        if ("论坛".equals(viewHolder.label)) {
            // The forum and crack branches set no page path, so targetUrl stays null for them.
            tab = "forum";
             statTag = "lt";
        } else if ("礼包".equals(viewHolder.label)) {

            // 清零礼包数
            setGiftCount(0);
            // 通知礼包数变化
            MainHomePanel.getInstance().dispatchMessage(
                    MainHomePanel.getInstance().createMessage(this, MainMessage.MESSAGE_GIFT_COUNT_CHANGED));
            // By this point giftCount is 0 and the cache holds "0", so the next loadGiftCount
            // reads 0 without sending a request.
            statTag = "lbfh";
            tab = "gift";
        } else if ("破解".equals(viewHolder.label)) {
            tab = "collection_crack";
            statTag = "pj";
        } else if ("必玩".equals(viewHolder.label)) {
            tab = "common";
            targetUrl = "/collection/worth.html";
            statTag = "bw";
        }
        // An unmatched label leaves tab, targetUrl and statTag null, and the switch and stat calls
        // still run with those nulls.
        AppUtils.switchToTab(tab, subTabIndex, targetUrl, null);

        // 刷新导航栏
        navAdapter.notifyDataSetChanged();
        StatReporter.sendStatWithPositions(null, "index", statTag, null, null, "1");
    }
}
