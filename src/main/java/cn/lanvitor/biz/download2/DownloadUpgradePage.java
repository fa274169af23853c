/*
 * Two-tab download manager screen: a ViewPager holds the download list at index 0 and the
 * upgradable-games list at index 1, under a radio-button row and a sliding indicator. The child
 * pages are created in onLoadData, which must run before createView, resetScroll, onHidden,
 * onPause or onRelease touch them. Count messages from the event bus rewrite the tab titles,
 * swipes move the indicator margin, and the checked tab is resynced once a scroll comes to rest.
 */
package cn.lanvitor.biz.download2;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.lanvitor.R;
import cn.lanvitor.biz.base.ui.PageViewFactory;
import cn.lanvitor.biz.base.ui.ViewPagerAdapter;
import cn.lanvitor.biz.base.web.BaseInflatedView;
import cn.lanvitor.biz.stat.StatisticsManager;
import cn.lanvitor.biz.util.AppUtils;
import cn.lanvitor.lib.json.JsonUtils;
import cn.lanvitor.lib.task.TaskExecutor;
import cn.lanvitor.module.message.EventType;
import cn.lanvitor.module.message.Message2;
import cn.lanvitor.module.message.MessageListener;
import cn.lanvitor.net.request.ApiRequests;

import org.json.JSONObject;

/**
 * 下载管理／升级
 */
public class DownloadUpgradePage extends BaseInflatedView
    implements
    ViewPager.OnPageChangeListener,
    View.OnClickListener,
    PageViewFactory,
    MessageListener
{
    private View indicator;
    /**
     * Left margin that centres the indicator inside one tab: half of the tab width left over after
     * the indicator's own width.
     */
    private int indicatorOffset;
    private ViewPager viewPager;
    private DownloadManagerPage downloadPage;
    private MyGamesUpgradePage upgradePage;
    private boolean pageSelected = false;
    /**
     * Last download count received; stays -1 until the first MY_GAMES_DOWNLOAD_APP_COUNT arrives.
     */
    private int downloadCount = -1;

    private RadioButton downloadTab;
    private RadioButton upgradeTab;
    /**
     * Half the screen width in pixels, since the two tabs split the screen evenly; each page
     * shifts the indicator by this much.
     */
    private int tabWidth;

    private int tipColor;

    public DownloadUpgradePage(Context context)
    {
        super(context, R.layout.download_upgrade_page);
        tipColor = context.getResources().getColor(R.color.top_nav_tips_num_color);
        initIndicator();
        bindViewPager();
        initServices();

        findViewById2(R.id.btnHeaderBarBack).setOnClickListener(this);
        TextView titleView = (TextView) findViewById2(R.id.tvHeaderBarTitle);
        titleView.setText(context.getResources().getString(R.string.download_manager));
        titleView.setOnClickListener(this);

        eventBus.register(EventType.UPDATE_UPGRADE_APP_COUNT, this);
        eventBus.register(EventType.MY_GAMES_DOWNLOAD_APP_COUNT, this);
        eventBus.register(EventType.DOWNLOAD_EVENT_NEW_DOWNLOAD_TASK, this);
        eventBus.register(EventType.DOWNLOAD_EVENT_CANCEL, this);
    }

    @Override
    public void handleMessage(Message2 msg)
    {
        // The pump delivers on a worker thread: views change on the UI thread.
        if (!TaskExecutor.onUiThread(this, msg))
        {
            return;
        }
        switch (msg.what)
        {
            case UPDATE_UPGRADE_APP_COUNT:
                setUpgradeTabCount((Integer) msg.obj);
                break;
            case MY_GAMES_DOWNLOAD_APP_COUNT:
                // DownloadLoader posts the size of its rebuilt list here, so the download tab
                // shows that number.
                downloadCount = (Integer) msg.obj;
                setDownloadTabCount(this.downloadCount);
                break;
        }
    }

    private void setUpgradeTabCount(int count)
    {
        String title = context2.getString(R.string.mygame_nav_top_item_name_3);
        // A count of zero or below, including the initial -1, shows the bare title; a positive
        // count is appended in brackets, e.g. 5 appends (5).
        if (count > 0)
        {
            SpannableStringBuilder builder = new SpannableStringBuilder(title + "(" + count + ")");
            // The span runs from fixed character offset 4 to the end of the text, so it colours
            // whatever follows the first four characters.
            builder.setSpan(new ForegroundColorSpan(tipColor), 4, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            upgradeTab.setText(builder);
        }
        else
        {
            upgradeTab.setText(title);
        }
    }

    private void setDownloadTabCount(int count)
    {
        String title = context2.getString(R.string.mygame_nav_top_item_name_2);
        if (count > 0)
        {
            SpannableStringBuilder builder = new SpannableStringBuilder(title + "(" + count + ")");
            builder.setSpan(new ForegroundColorSpan(tipColor), 4, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            downloadTab.setText(builder);
        }
        else
        {
            downloadTab.setText(title);
        }
    }

    private void initServices()
    {
        downloadTab = (RadioButton) findViewById2(R.id.rbDownloadGames);
        downloadTab.setOnClickListener(this);
        upgradeTab = (RadioButton) findViewById2(R.id.rbUpgradableGames);
        upgradeTab.setOnClickListener(this);
    }

    @SuppressWarnings("deprecation")
    private void bindViewPager()
    {
        viewPager = (ViewPager) findViewById2(R.id.viewPager);
        viewPager.setOnPageChangeListener(this);
        viewPager.setAdapter(new ViewPagerAdapter(2, this));
    }

    private void initIndicator()
    {
        indicator = findViewById2(R.id.topNavIndicator);
        // Example: a 1080-pixel-wide screen gives tabWidth 540; with a 200-pixel indicator the
        // offset is (540 - 200) / 2 = 170, centring it in the first tab.
        tabWidth = context2.getResources().getDisplayMetrics().widthPixels / 2;
        int width = context2.getResources().getDimensionPixelSize(R.dimen.nav_indicator_width_2_tab_item);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) indicator.getLayoutParams();
        indicatorOffset = ((tabWidth - width) / 2);
        params.leftMargin = indicatorOffset;
    }

    @Override
    public void onRelease()
    {
        eventBus.unregister(EventType.UPDATE_UPGRADE_APP_COUNT, this);
        eventBus.unregister(EventType.MY_GAMES_DOWNLOAD_APP_COUNT, this);
        eventBus.unregister(EventType.DOWNLOAD_EVENT_NEW_DOWNLOAD_TASK, this);
        eventBus.unregister(EventType.DOWNLOAD_EVENT_CANCEL, this);
        downloadPage.onRelease();
        upgradePage.onRelease();
    }

    @Override
    public void onHidden()
    {
        downloadPage.onHidden();
        upgradePage.onHidden();
    }

    @Override
    public boolean handleBackPressed()
    {
        // do nothing
        return false;
    }

    //
    // OnPageChangeListener
    //

    @Override
    public void onPageScrolled(int position, float poffset, int poffsetPixels)
    {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) indicator.getLayoutParams();
        // The indicator width plus both side offsets is about one tab width, so the margin moves
        // linearly between tabs: with the initIndicator numbers, position 0 and poffset 0.5 give
        // (200 + 340) * 0.5 + 170 = 440, halfway between 170 and the second tab's 710.
        params.leftMargin = (int) ((indicator.getWidth() + indicatorOffset * 2) * poffset) + indicatorOffset
            + (position * tabWidth);
        indicator.requestLayout();
    }

    @Override
    public void onPageSelected(int position)
    {
        if (position == 0)
        {
            StatisticsManager.getInstance().addStat("tab_mygame`zxgl``");
            pageSelected = true;
        }
        else if (position == 1)
        {
            StatisticsManager.getInstance().addStat("tab_mygame`ksjyx``");
            pageSelected = true;

            // Selecting the upgrade tab also re-runs the download page's initServices and sends
            // the request from ApiRequests.getRequest1003 through the application's net requester,
            // passing the application object along.
            downloadPage.initServices();

            app.getNetRequester().execute(ApiRequests.getRequest1003(), app);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state)
    {
        // The tab row is updated only when the pager comes to rest, so it reflects the final page
        // rather than each page passed mid-swipe.
        if (state == ViewPager.SCROLL_STATE_IDLE)
        {
            syncTabChecked();
        }
    }

    //
    // PageViewFactory
    //

    @Override
    public View createView(int position)
    {
        View view = null;
        switch (position)
        {
            case 0:
                view = downloadPage.getRootView();
                break;
            case 1:
                view = upgradePage.getRootView();
                break;
        }
        return view;
    }

    //
    // OnClickListener
    //

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.btnHeaderBarBack:
                eventBus.postWithArg(EventType.POP_PAGE, null, 3);
                break;
            case R.id.tvHeaderBarTitle:
                // Tapping the title scrolls back only the page currently shown, via resetScroll.
                resetScroll();
                break;
            case R.id.rbDownloadGames:
                // Tab clicks only move the pager; the page-change callbacks then record stats,
                // move the indicator and sync the checked tab.
                viewPager.setCurrentItem(0);
                break;
            case R.id.rbUpgradableGames:
                viewPager.setCurrentItem(1);
                break;
        }
    }

    /**
     * Unlike a swipe, this syncs the checked tab and snaps the indicator at once, without waiting
     * for scroll callbacks.
     */
    public void selectTab(int index)
    {
        viewPager.setCurrentItem(index);
        syncTabChecked();
        moveIndicator(index);
    }

    private void syncTabChecked()
    {
        switch (viewPager.getCurrentItem())
        {
            case 0:
                if (!downloadTab.isChecked())
                {
                    downloadTab.setChecked(true);
                }
                break;
            case 1:
                if (!upgradeTab.isChecked())
                {
                    upgradeTab.setChecked(true);
                }
                break;
        }
    }

    private void moveIndicator(int index)
    {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) indicator.getLayoutParams();
        params.leftMargin = (tabWidth * index) + indicatorOffset;
        indicator.requestLayout();
    }

    //
    // PageView
    //

    @Override
    public void onLoadData(Object args)
    {
        // Child pages are created once and reused; later calls only reload their data.
        if (downloadPage == null)
        {
            downloadPage = new DownloadManagerPage(context2);
        }

        if (upgradePage == null)
        {
            upgradePage = new MyGamesUpgradePage(context2);
        }

        downloadPage.onLoadData(null);
        upgradePage.onLoadData(null);

        // Null args keep the current tab. A String is mapped through AppUtils.getTabIndex, a
        // JSONObject carries a one-based tabIndex defaulting to 1, and any other type falls back
        // to tab 0.
        if (args != null)
        {
            int position = 0;
            if (args instanceof String)
            {
                position = AppUtils.getTabIndex((String) args);
            }
            else if (args instanceof JSONObject)
            {
                // One-based to zero-based: a tabIndex of 2 selects index 1, the upgrade tab, and a
                // missing key selects index 0.
                position = JsonUtils.getInt((JSONObject) args, "tabIndex", 1) - 1;
            }
            // Indices outside the two tabs, such as -1 from a tabIndex of 0, are ignored and leave
            // the pager where it is.
            if (position >= 0 && position < 2)
            {
                selectTab(position);
            }
        }
    }

    @Override
    public void resetScroll()
    {
        int index = viewPager.getCurrentItem();
        if (index == 0)
        {
            downloadPage.resetScroll();
        }
        else if (index == 1)
        {
            upgradePage.resetScroll();
        }
    }

    @Override
    public void onPause()
    {
        // After the base pause handling, the download page's initServices runs again, as it does
        // on switching to the upgrade tab.
        super.onPause();
        downloadPage.initServices();
    }

}
