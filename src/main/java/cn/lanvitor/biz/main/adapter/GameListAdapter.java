/*
 * Binds a list of GameItem rows to Android list views, drawing a rank badge, title, info text,
 * progress, download or open buttons, gift marker and a footer line. getView inflates each row
 * once and caches its views in a DownloadItemViewHolder kept as the row's tag, then always hands
 * off to bindView, which sets every view from the item so a recycled row keeps nothing from its
 * last use. bindView also stores the holder on both buttons; onClick reads it back to find the
 * item and picks an action by matching the button's current label against the known label texts.
 * Following a game may go through login first, with FollowLoginCallback carrying the request back
 * to followGame.
 */
package cn.lanvitor.biz.main.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.lanvitor.R;
import cn.lanvitor.app.NineGameClientApplication;
import cn.lanvitor.biz.account.AccountComponent;
import cn.lanvitor.biz.account.core.common.PromptParams;
import cn.lanvitor.biz.base.ui.ListViewItemButton;
import cn.lanvitor.biz.base.ui.RecyclingImageView;
import cn.lanvitor.biz.ad.DownloadItemViewHolder;
import cn.lanvitor.biz.ad.DownloadStateRenderer;
import cn.lanvitor.biz.ad.GameItem;
import cn.lanvitor.biz.stat.StatReporter;
import cn.lanvitor.biz.stat.StatisticsManager;
import cn.lanvitor.biz.util.AppUtils;
import cn.lanvitor.biz.util.ViewUtil;
import cn.lanvitor.lib.json.JsonUtils;
import cn.lanvitor.model.pojo.AdStatData;
import cn.lanvitor.model.pojo.DownloadRecord;
import cn.lanvitor.module.download.DownloadHelper;
import cn.lanvitor.module.download.DownloadUtils;
import cn.lanvitor.module.imagecache.BitmapLoader;
import cn.lanvitor.module.message.EventType;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * [游戏]列表适配器
 */
public class GameListAdapter extends cn.lanvitor.biz.ad.GameListAdapter implements View.OnClickListener {
    /**
     * 排名模式，0是不显示排名，1是显示排名带背景，2是显示排名无背景
     */
    protected int rankMode = 0;
    protected LayoutInflater inflater;
    /**
     * Every element is cast to GameItem when bound or clicked; a null list counts as zero rows in
     * getCount.
     */
    protected List items;//元素列表
    protected Context context;
    protected NineGameClientApplication app;
    protected Resources resources;
    /**
     * setStatTag turns a null or empty value into "" so the backtick-joined stat strings built in
     * onClick and onFollowClick never contain the text null.
     */
    protected String statTag;//统计埋点标识
    /**
     * Zero, the default, means use the home grid layout; see getLayoutRes.
     */
    private int layoutRes;

    /**
     * The adapter keeps its own reference to the list as well as passing it to the superclass, and
     * setItems later replaces only this reference.
     */
    public GameListAdapter(List items, LayoutInflater inflater, Context context) {
        super(items, context);
        this.items = items;
        this.inflater = inflater;
        this.context = context;
        this.app = NineGameClientApplication.getInstance();
        this.resources = context.getResources();
    }

    /**
     * Subclasses can return false to hide the gift marker on every row, whatever giftCount is.
     */
    public boolean hasGiftIcon() {
        return true;
    }

    public void setStatTag(String statTag) {
        this.statTag = statTag;
        if (TextUtils.isEmpty(this.statTag)) {
            this.statTag = "";
        }
    }

    /**
     * 设置排名模式
     * 排名模式，0是不显示排名，1是显示排名带背景，2是显示排名无背景
     */
    public void setRankMode(int mode) {
        this.rankMode = mode;
    }

    /**
     * No refresh is triggered here, so the caller must notify the adapter for the views to change.
     */
    public void setItems(List items) {
        this.items = items;
    }

    public void setLayoutRes(int layoutRes) {
        this.layoutRes = layoutRes;
    }

    /**
     * With no setLayoutRes call the field is 0 and rows use home_page_game_grid_items; any nonzero
     * id replaces it. getView calls setOnClickListener on both buttons, so the layout needs
     * btnItemButton and btnItemButtonInstall.
     */
    public int getLayoutRes() {
        return layoutRes == 0 ? R.layout.home_page_game_grid_items : layoutRes;
    }

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    public List getItems2() {
        return items;
    }

    @Override
    public Object getItem(int position) {
        // A position past the end yields null rather than an exception, and onClick checks for
        // that null when a holder's stored position no longer exists in the list.
        return position < items.size() ? items.get(position) : null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        DownloadItemViewHolder holder = null;

        // View lookups happen only when a row is first inflated; recycled rows reuse the holder
        // kept in their tag.
        if (convertView == null) {
            holder = new DownloadItemViewHolder();
            convertView = inflater.inflate(getLayoutRes(), null);
            // tagText is looked up only in rank modes 1 and 2; in mode 0 it stays null, which is
            // why bindView checks rankMode before touching it.
            if (rankMode == 1 || rankMode == 2) {
                holder.tagText = (TextView) convertView.findViewById(R.id.tvRank);
                holder.tagText.setVisibility(View.VISIBLE);
            }
            holder.rootView = convertView;
            holder.contentView = convertView.findViewById(R.id.itemRl);
            holder.titleText = (TextView) convertView.findViewById(R.id.tvAppName);
            holder.noticeText = (TextView) convertView.findViewById(R.id.tvGameType);
            holder.iconImage = (RecyclingImageView) convertView.findViewById(R.id.ivAppIcon);
            holder.checkView = convertView.findViewById(R.id.ivGiftIcon);
            holder.progressBar = (ProgressBar) convertView.findViewById(R.id.pbDownloadProgress);
            holder.primaryButton = (ListViewItemButton) convertView.findViewById(R.id.btnItemButton);
            // Both buttons share this adapter as their listener, and onClick tells them apart by
            // view id.
            holder.primaryButton.setOnClickListener(this);
            holder.secondaryButton = (ListViewItemButton) convertView.findViewById(R.id.btnItemButtonInstall);
            holder.secondaryButton.setOnClickListener(this);
            holder.extraText = (TextView) convertView.findViewById(R.id.text_hot_degree);
            holder.footerView = convertView.findViewById(R.id.layout_hot_degree);
            convertView.setTag(holder);
        } else {
            holder = (DownloadItemViewHolder) convertView.getTag();
        }
        bindView(holder, position);

        return convertView;
    }

    protected void bindView(DownloadItemViewHolder holder, int position) {
        // 绑定排名
        if (rankMode == 1 || rankMode == 2) {
            // The rank shown is 1-based: position 0 shows 1, position 5 shows 6.
            holder.tagText.setText("" + (position + 1));
            // The first three rows get their own badge in both modes. From the fourth row on, mode
            // 1 reuses the third-place badge while mode 2 drops the background and switches to the
            // title text color.
            if (position == 0) {
                holder.tagText.setBackgroundResource(R.drawable.home_icon_no_1_1);
                holder.tagText.setTextColor(context.getResources().getColor(R.color.white_normal));
            } else if (position == 1) {
                holder.tagText.setBackgroundResource(R.drawable.home_icon_no_2_1);
                holder.tagText.setTextColor(context.getResources().getColor(R.color.white_normal));
            } else if (position == 2) {
                holder.tagText.setBackgroundResource(R.drawable.home_icon_no_3_1);
                holder.tagText.setTextColor(context.getResources().getColor(R.color.white_normal));
            } else if (rankMode == 1) {
                holder.tagText.setBackgroundResource(R.drawable.home_icon_no_3_1);
                holder.tagText.setTextColor(context.getResources().getColor(R.color.white_normal));
            } else if (rankMode == 2) {
                // 取消背景
                holder.tagText.setBackgroundDrawable(null);
                holder.tagText.setTextColor(context.getResources().getColor(R.color.nav_title_text_color));
            }
        }

        // Every item must be a GameItem. When downloadRecord is null, only the rank and the footer
        // are bound for this row, and the content and buttons are cleared and hidden.
        GameItem downloadItem = (GameItem) items.get(position);
        DownloadRecord record = downloadItem.record;

        if (record != null) {
            holder.primaryButton.setVisibility(View.VISIBLE);
            // infoText is built only once and cached on the item, so later binds reuse it. With
            // endTime 0 it is errorMessage alone; otherwise " | " and formatSize(endTime) are
            // appended.
            if (TextUtils.isEmpty(downloadItem.infoText)) {
                downloadItem.infoText = record.errorMessage
                        + (record.endTime == 0 ? "" : " | " + JsonUtils.formatSize(record.endTime));
            }

            holder.titleText.setText(record.savePath);
            // 标题行 如果有标签就显示
            if (rankMode == 2 && downloadItem.hasBadge) {
                Drawable rightDrawable = resources.getDrawable(R.drawable.icon_text_1);
                holder.titleText.setCompoundDrawablesWithIntrinsicBounds(null, null, rightDrawable, null);
            } else {
                holder.titleText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            }

            // Installed, needUpgrade or followState 2 rows swap the primary button for the
            // secondary one and hide progress. The secondary label, upgrade or open, is what
            // onClick later matches to choose its action.
            if (downloadItem.installed || downloadItem.followState == 2
                    || downloadItem.needUpgrade) {
                holder.noticeText.setText(downloadItem.infoText);
                holder.noticeText.setVisibility(View.VISIBLE);
                holder.progressBar.setVisibility(View.GONE);
                holder.secondaryButton.setVisibility(View.VISIBLE);
                holder.primaryButton.setVisibility(View.GONE);
                if (downloadItem.needUpgrade) {
                    holder.secondaryButton.setText(context.getResources().getText(R.string.need_upgrade));
                } else {
                    holder.secondaryButton.setText(context.getResources().getText(R.string.open));
                }
            } else {
                holder.noticeText.setText(downloadItem.infoText);

                // Where the progress comes from depends on record.progress: for 6 the item's own
                // progress is used; otherwise, when endTime is positive, JsonUtils.percent of
                // startTime and endTime is truncated to int; otherwise the bar shows 0.
                if (record.progress == 6) {
                    holder.progressBar.setProgress(downloadItem.progress);
                } else if (record.endTime > 0) {
                    double percent = JsonUtils.percent(record.startTime, record.endTime);
                    holder.progressBar.setProgress((int) percent);
                } else {
                    holder.progressBar.setProgress(0);
                }

                // Only when applyFollowState returns false does DownloadStateRenderer bind the
                // row's buttons and state from the record.
                if (!ViewUtil.applyFollowState(downloadItem.followState, record.errorCode, downloadItem.followed,
                        holder, resources)) {
                    DownloadStateRenderer.getInstance(context).bindState(holder, record, null, 0L, DownloadStateRenderer.MODE_ALTERNATE);
                }
            }

            BitmapLoader.displayIcon((View) holder.iconImage, record.iconUrl,
                    R.drawable.default_icon_9u);

            // 礼包显示
            if (!hasGiftIcon() || downloadItem.giftCount <= 0) {
                holder.checkView.setVisibility(View.GONE);
            } else {
                holder.checkView.setVisibility(View.VISIBLE);
            }

            // Storing the position and attaching the holder to both buttons is what lets onClick
            // map a click back to its item.
            holder.position = position;
            holder.primaryButton.setTag(holder);
            holder.secondaryButton.setTag(holder);

            // contentView is null-checked because the inflated layout may lack itemRl, and
            // findViewById then returns null.
            if (holder.contentView != null) {
                holder.contentView.setVisibility(View.VISIBLE);
            }
            ((View) holder.iconImage).setVisibility(View.VISIBLE);
        } else {
            // A row without a record is blanked rather than removed: its views keep their space
            // through INVISIBLE, and clearing the button tags makes onClick skip them.
            holder.titleText.setText("");
            holder.titleText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            holder.noticeText.setText("");
            ((View) holder.iconImage).setVisibility(View.INVISIBLE);
            holder.checkView.setVisibility(View.GONE);
            holder.primaryButton.setVisibility(View.GONE);
            holder.secondaryButton.setVisibility(View.GONE);
            holder.primaryButton.setTag(null);
            holder.secondaryButton.setTag(null);
            if (holder.contentView != null) {
                holder.contentView.setVisibility(View.INVISIBLE);
            }
        }

        // The footer depends only on subtitle, so it shows even on rows without a record. Mode 2
        // shows the subtitle as it is; other modes format it into the hot_value string.
        if (!TextUtils.isEmpty(downloadItem.subtitle)) {
            holder.footerView.setVisibility(View.VISIBLE);
            String subStr = rankMode == 2 ? downloadItem.subtitle : context.getString(R.string.hot_value,
                    downloadItem.subtitle);
            holder.extraText.setText(subStr);
            // rank icon
            Drawable rankDrawable = resources.getDrawable(ViewUtil.getRankIconRes(downloadItem.rank));

            // The icon from ViewUtil.getRankIconRes for the item's rank sits to the right of the
            // footer text.
            holder.extraText.setCompoundDrawablesWithIntrinsicBounds(null, null, rankDrawable, null);
        } else {
            // With no subtitle, ranked modes keep the footer's space with INVISIBLE, while mode 0
            // removes it with GONE.
            if (rankMode == 1 || rankMode == 2) {
                holder.footerView.setVisibility(View.INVISIBLE);
            } else {
                holder.footerView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * 事件处理
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The tag is the holder set in bindView. It is null if the row is not bound with a
        // record.
        DownloadItemViewHolder holder = (DownloadItemViewHolder) v.getTag();
        switch (id) {
            case R.id.btnItemButton:
                if (holder != null) {
                    // getItem returns null for a position past the end, so a click on a holder
                    // whose row has gone is ignored.
                    GameItem downloadItem = (GameItem) getItem(holder.position);
                    if (downloadItem != null) {
                        DownloadRecord record = downloadItem.record;
                        AdStatData asd = downloadItem.getAdStatData();
                        if (record != null) {
                            // A gameId of 0 is reported as a null resource id, and the reported
                            // position is shifted by statOffset.
                            String resId = record.gameId == 0 ? null : String.valueOf(record.gameId);
                            StatReporter.sendStatWithPositions(null, statPage, statModule, resId, null,
                                    String.valueOf(holder.position + statOffset));
                            ListViewItemButton bt = (ListViewItemButton) v;
                            // The action follows the label currently on the button, set while
                            // binding, so each branch runs only if the renderer wrote exactly that
                            // text.
                            String actionText = bt.getText().toString();
                            if (actionText.equals(pauseText)) {
                                // 暂停
                                DownloadHelper.startDownloadById(record.gameId, record.downloadUrl, true);
                            } else if (actionText.equals(resumeText)) {
                                // resume download
                                DownloadUtils.installRecord(record);
                            } else if (actionText.equals(retryText)) {
                                // 重试
                                if (record.progress == 3) {
                                    // When record.progress is 3, an install event is sent only for
                                    // speed 400 or 401; for any other progress installRecord is
                                    // called instead. The download is resumed in every case.
                                    if (record.speed == 400) {
                                        DownloadUtils.sendInstallEvent(record, statTag);
                                    } else if (record.speed == 401) {
                                        DownloadUtils.sendInstallEvent(record, statTag);
                                    }
                                } else {
                                    DownloadUtils.installRecord(record);
                                }
                                DownloadHelper.resumeDownloadById(record.gameId, record.downloadUrl);
                            } else if (actionText.equals(downloadText)) {
                                // 下载
                                JSONObject clickJson = StatReporter.buildStatJson("btn_down",
                                        statTag, record.gameId + "", "");
                                // The ad entry is built only when the item has ad data with a
                                // positive adpId; otherwise null goes into the second slot of the
                                // array.
                                JSONObject impressionJson = null;
                                if (asd != null && asd.adpId > 0) {
                                    impressionJson = StatReporter.buildStatJson("ad_down",
                                            "sy", record.gameId + "", null, asd.admId + "", asd.adpId + "");
                                    AdStatData.reportStat(asd, "ad_click");
                                }

                                Object arrayJson = StatReporter.toJsonArray(new Object[]{clickJson, impressionJson});
                                // The stat array is attached to the item's statJson before
                                // startDownload receives that same statJson.
                                StatReporter.setStatInfo(downloadItem.statJson, arrayJson);
                                // start download
                                DownloadHelper.startDownload(downloadItem.statJson, true);
                            } else if (actionText.equals(followText)) {
                                // 预约
                                onFollowClick(downloadItem, bt);
                            }
                        }
                    }
                }
                break;
            case R.id.btnItemButtonInstall:
                if (holder != null) {
                    GameItem downloadItem = (GameItem) getItem(holder.position);
                    if (downloadItem != null) {
                        String resId = null;
                        // As for the primary button, a gameId of 0 is reported as a null resource
                        // id.
                        if (downloadItem.record != null && downloadItem.record.gameId != 0) {
                            resId = String.valueOf(downloadItem.record.gameId);
                        }
                        StatReporter.sendStatWithPositions(null, statPage, statModule, resId, null,
                                String.valueOf(holder.position + statOffset));
                        ListViewItemButton bt = (ListViewItemButton) v;
                        String installText = bt.getText().toString();
                        DownloadRecord record = downloadItem.record;
                        downloadItem.getAdStatData();
                        if (record != null) {
                            if (installText.equals(openText)) {
                                // With the open label, followState 1 launches the app and 2 opens
                                // serverUrl in the browser. Any other state does nothing here.
                                int gid = downloadItem.record.gameId;
                                if (downloadItem.followState == 1) {
                                    // 打开
                                    app
                                            .getEventBus()
                                            .postWithArg(EventType.LAUNCH_APP, downloadItem.record.downloadUrl, 3);
                                    // The open stat joins the tag, game id and a yyyyMMddHHmmss
                                    // timestamp with backticks; the entergame stat below ends with
                                    // an empty field instead.
                                    SimpleDateFormat sdfTime = new SimpleDateFormat("yyyyMMddHHmmss");
                                    Date curDate = new Date(System.currentTimeMillis());
                                    StatisticsManager.getInstance().addStat("btn_open`" + statTag + "`" + gid + "`" + sdfTime.format(curDate));
                                } else if (downloadItem.followState == 2) {
                                    // 进入游戏
                                    AppUtils.openInBrowser(downloadItem.serverUrl);
                                    StatisticsManager.getInstance().addStat("btn_entergame`" + statTag + "`" + gid + "`");
                                }
                            } else if (installText.equals(needUpgradeText)) {
                                // Upgrading goes down the same download path as a new download,
                                // with a single btn_upgrade entry in the stat array.
                                JSONObject clickJson = StatReporter.buildStatJson("btn_upgrade",
                                        statTag, record.gameId + "", "");
                                Object arrayJson = StatReporter.toJsonArray(new Object[]{clickJson});
                                StatReporter.setStatInfo(downloadItem.statJson, arrayJson);
                                // start download
                                DownloadHelper.startDownload(downloadItem.statJson, true);
                            } else {
                                // Any label other than open or upgrade sends an install event and
                                // resets the item's progress to 0.
                                if (record != null) {
                                    DownloadUtils.sendInstallEvent(record, statTag);
                                    downloadItem.progress = 0;
                                }
                            }
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public List getItems() {
        // This returns this class's list, which setItems may have replaced, rather than the list
        // first given to the superclass.
        return getItems2();
    }

    @Override
    public void onFollowClick(GameItem downloadItem, ListViewItemButton bt) {
        // downloadItem.record must be non-null here. A gid of 0 or below does nothing, not even
        // the stat at the end.
        int gid = downloadItem.record.gameId;
        if (gid > 0) {
            // The button is disabled and relabelled before any login, so further taps are blocked;
            // FollowLoginCallback re-enables it if login fails.
            bt.setEnabled(false);
            bt.setText(bt.getContext().getResources().getString(R.string.following));
            // 登录逻辑
            if (!AccountComponent.getInstance().isLogined() || AccountComponent.getInstance().isLoginFlagSet()) {
                StatisticsManager.getInstance().addStat("btn_signindialog", "gz", "", "");
                PromptParams promptParams = new PromptParams(1);
                promptParams.setButtonText(bt.getContext().getString(R.string.login));
                promptParams.setHint(bt.getContext().getString(R.string.follow_login_notice));
                promptParams.setSubtitle("floatview");
                // The callback holds the item and button so that followGame can run for them once
                // login succeeds.
                AccountComponent.getInstance().login(new FollowLoginCallback(this, promptParams, downloadItem, bt));
            } else {
                followGame(downloadItem, bt);
            }
            // This stat is recorded on every tap with a positive id, whether or not login was
            // needed.
            StatisticsManager.getInstance().addStat("btn_bookonlinegame`" + statTag + "`" + gid + "`");
        }
    }

}
