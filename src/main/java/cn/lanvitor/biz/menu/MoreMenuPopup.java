/*
 * Shows a drop-down list of menu entries and runs the one that is tapped. Some entries are fixed;
 * others appear only when the given GameDetailShareMenu supplies the matching action. Construction
 * inflates the layout, then builds the entries, sorts them and attaches a MenuAdapter that reads
 * menuItems and context from this popup. Badge counts and labels are read once, at build time,
 * from MainActivity's static fields and the actions' current state, so they do not refresh while
 * the popup exists. A tap either switches page or calls the action, reports a stat event for some
 * entries, and then dismisses the popup.
 */
package cn.lanvitor.biz.menu;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import cn.lanvitor.R;
import cn.lanvitor.activity.MainActivity;
import cn.lanvitor.biz.stat.StatInfo;
import cn.lanvitor.biz.stat.StatReporter;
import cn.lanvitor.biz.util.AppUtils;
import cn.lanvitor.lib.json.JsonUtils;
import cn.lanvitor.model.pojo.PriorityItem;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONObject;

public class MoreMenuPopup extends PopupWindow implements AdapterView.OnItemClickListener {

    private ListView listView;
    /**
     * Package-visible because MenuAdapter reads context to inflate rows and reads menuItems for
     * counts and rows. The raw list holds only PriorityItem objects here.
     */
    Context context;
    ArrayList menuItems = new ArrayList();

    private MenuAdapter adapter;
    /**
     * May be null, in which case only the three fixed entries are built.
     */
    private GameDetailShareMenu actions;

    public MoreMenuPopup(Context context, GameDetailShareMenu target) {
        super(context);
        this.context = context;
        this.actions = target;
        setup();
    }

    /**
     * initView must run before buildItems, because showItems sets the adapter on the listView that
     * initView creates.
     */
    private void setup() {
        setFocusable(true);
        setOutsideTouchable(true);
        setTouchable(true);
        // Together with setOutsideTouchable above, a background drawable lets touches outside the
        // window dismiss it.
        this.setBackgroundDrawable(new BitmapDrawable(context.getResources()));

        initView();
        buildItems();
    }

    private void buildItems(){
        PriorityItem download = new PriorityItem();
        download.target = EventHandler.DOWNLOAD_MANAGER;
        download.name = "下载管理";
        download.level = 2;
        // Takes a snapshot of the static download count. The entry is enabled only when that count
        // is above zero, which makes the adapter show the numbered badge.
        download.count = MainActivity.myGamesDownloadCount;
        download.enabled = download.count > 0;
        download.id = R.drawable.more_icon_download;
        download.priority = EventHandler.DOWNLOAD_MANAGER.ordinal();
        menuItems.add(download);


        PriorityItem upgrade = new PriorityItem();
        upgrade.target = EventHandler.GAME_UPGRATE;
        upgrade.name = "游戏更新";
        upgrade.level = 2;
        upgrade.enabled = MainActivity.upgradeAppCount > 0;
        upgrade.count = MainActivity.upgradeAppCount;
        upgrade.id = R.drawable.more_icon_update;
        upgrade.priority = EventHandler.GAME_UPGRATE.ordinal();
        menuItems.add(upgrade);

        PriorityItem setting = new PriorityItem();
        setting.target = EventHandler.SETTING;
        setting.name = "设置";
        setting.level = 3;
        // Level 3 shows the new marker only when MainActivity reports a new version.
        setting.enabled = MainActivity.hasNewVersion;
        setting.id = R.drawable.more_icon_setting;
        setting.priority = EventHandler.SETTING.ordinal();
        menuItems.add(setting);

        addOptionalItems();
        showItems();
    }

    /**
     * Each optional entry is added only when its action object is non-null, which is what lets
     * onItemClick call those actions without null checks.
     */
    private void addOptionalItems(){
        if(actions != null){
            if(actions.shareAction != null){
                PriorityItem share = new PriorityItem();
                share.target = EventHandler.SHARE;
                share.name = "分享";
                share.id = R.drawable.more_icon_share;
                share.priority = EventHandler.SHARE.ordinal();
                menuItems.add(share);
            }

            if(actions.followAction != null){
                PriorityItem follow = new PriorityItem();
                follow.target = EventHandler.FOLLOW;
                // The label reflects the follow state at build time; a later toggle does not
                // relabel this entry.
                int strId = actions.followAction.isFollowed() ? R.string.cancel_follow : R.string.follow;
                follow.name = context.getString(strId);
                follow.id = R.drawable.more_icon_follow;
                follow.priority = EventHandler.FOLLOW.ordinal();
                menuItems.add(follow);
            }

            if(actions.favoriteAction != null){
                PriorityItem fav = new PriorityItem();
                fav.target = EventHandler.FAVORITE;
                int strId = actions.favoriteAction.isFavorite() ? R.string.user_info_uncollect : R.string.user_info_collect;
                fav.name = context.getString(strId);
                fav.id = R.drawable.more_icon_mark;
                fav.priority = EventHandler.FAVORITE.ordinal();
                menuItems.add(fav);
            }

            if(actions.refreshAction != null){
                PriorityItem refresh = new PriorityItem();
                refresh.target = EventHandler.REFRESH;
                refresh.name ="刷新";
                refresh.id = R.drawable.more_icon_refresh;
                refresh.priority = EventHandler.REFRESH.ordinal();
                menuItems.add(refresh);
            }

            if(actions.browserAction != null){
                PriorityItem browser = new PriorityItem();
                browser.target = EventHandler.OPEN_BY_BROWSER;
                browser.name ="用浏览器打开";
                browser.id = R.drawable.more_icon_browser;
                browser.priority = EventHandler.OPEN_BY_BROWSER.ordinal();
                menuItems.add(browser);
            }
        }
    }

    private void showItems(){
        // The order comes from PriorityItem's own comparison, and each entry's priority is set to
        // its EventHandler ordinal. The elements must be mutually comparable, or this throws.
        Collections.sort(menuItems);
        // The first call creates and attaches the adapter; any later call only tells the adapter
        // that the sorted list changed.
        if(adapter == null){
            adapter = new MenuAdapter(this);
            listView.setAdapter(adapter);
        }else{
            adapter.notifyDataSetChanged();
        }
    }

    private void initView() {
        View view = LayoutInflater.from(context).inflate(R.layout.title_more_menu_layout,
                null);
        View view2 = view.findViewById(R.id.popWindow_mask_layout);
        // Tapping the mask area around the list closes the popup.
        view2.setOnClickListener(new MenuMaskClickListener(this));
        listView = (ListView) view.findViewById(R.id.menu_listview);
        listView.setOnItemClickListener(this);
        this.setContentView(view);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
    }

    /**
     * Empty hook that runs after each showAsDropDown(View). Subclasses can override it to react
     * when the menu appears.
     */
    public void onMenuShown(){}

    @Override
    public void showAsDropDown(View anchor) {
        super.showAsDropDown(anchor);
        onMenuShown();
    }

    @Override
    public void onItemClick(AdapterView adapterView, View view, int position, long id) {
        // The position indexes menuItems directly. This matches the adapter, which serves the same
        // sorted list.
        PriorityItem item = (PriorityItem)menuItems.get(position);
        String stat = null;
        JSONObject args;
        switch (item.target){
            case DOWNLOAD_MANAGER:
                //游戏下载管理
                stat = "btn_downmanager";
                args = new JSONObject();
                // Both download entries open the same page, and tabIndex picks which tab opens: 1
                // here, 2 for the upgrade entry.
                JsonUtils.put(args, "tabIndex", Integer.valueOf(1));
                AppUtils.switchToPage("download_upgrade", args, (String) null);
                break;
            case GAME_UPGRATE:
                stat = "btn_upgrademanager";
                args = new JSONObject();
                JsonUtils.put(args, "tabIndex", Integer.valueOf(2));
                AppUtils.switchToPage("download_upgrade", args, (String) null);
                break;
            case SETTING:
                stat = "btn_setting";
                AppUtils.switchToPage("setting", (JSONObject) null, (String) null);
                break;
            case FAVORITE:
                // The action's current state decides the direction, so each tap toggles the
                // favorite on or off.
                if(actions.favoriteAction.isFavorite()){
                    actions.favoriteAction.removeFavorite();
                    stat = null;
                }else{
                    actions.favoriteAction.addFavorite();
                    stat = null;
                }
                break;
            case FOLLOW:
                if(actions.followAction.isFollowed()){
                    actions.followAction.unfollow();
                    stat = null;
                }else{
                    actions.followAction.follow();
                    stat = null;
                }
                break;
            case SHARE:
                actions.shareAction.share();
                stat = null;
                break;
            case OPEN_BY_BROWSER:
                actions.browserAction.openInBrowser();
                stat = null;
                break;
            case REFRESH:
                stat = "btn_refresh";
                actions.refreshAction.refresh();
                break;
        }

        // Only the download, upgrade, setting and refresh entries set a stat key, so only those
        // entries report.
        if(!TextUtils.isEmpty(stat)){
            StatInfo statInfo;
            // If the actions carry their own StatInfo, it is reused and its action field is
            // overwritten; otherwise a new StatInfo tagged qt_all is sent.
            if(actions != null && actions.statInfo != null){
                statInfo = actions.statInfo;
            }else{
                statInfo = new StatInfo();
                statInfo.a1 = "qt_all";
            }
            statInfo.action = stat;
            StatReporter.sendStat(statInfo);
        }
        // Every tap closes the popup, after any page switch or action call.
        dismiss();
    }
}
