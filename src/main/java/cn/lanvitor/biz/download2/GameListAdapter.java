/*
 * Backs the play-games list of PlayGamesPage with GameListItem rows. insertItem and removeItem
 * change the shared item list, then have the host refresh host.adapter and its list layout; a
 * failure is logged and reported as false. getView inflates a row once and stores one
 * PlayGameViewHolder as the tag of the row and of its clickable children. It then binds label,
 * icon and traffic figures before handing the holder to host.bindItemView.
 */
package cn.lanvitor.biz.download2;

import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lanvitor.R;
import cn.lanvitor.biz.base.ui.ListViewItemButton;
import cn.lanvitor.biz.base.ui.RecyclingImageView;
import cn.lanvitor.biz.main.common.PanelViewUtils;
import cn.lanvitor.biz.traffic.NetworkMonitor;
import cn.lanvitor.biz.util.NativeUtil;
import cn.lanvitor.lib.json.JsonUtils;
import cn.lanvitor.model.pojo.InstalledGameInfo;
import cn.lanvitor.model.pojo.NetUsageInfo;
import cn.lanvitor.module.debug.Logger;

import java.util.ArrayList;
import java.util.List;

class GameListAdapter extends BaseAdapter
{
    private List<GameListItem> items = new ArrayList<GameListItem>();

    final PlayGamesPage host;

    public GameListAdapter(PlayGamesPage host, List<GameListItem> items)
    {
        this.host = host;
        // Keeps the caller's list object itself in place of the empty initial list, so edits made
        // here and by the caller hit the same list.
        this.items = items;
    }

    public boolean insertItem(int position, GameListItem item)
    {
        try
        {
            // List.add accepts positions 0 to size; anything else throws, lands in the catch and
            // returns false without notifying.
            items.add(position, item);
            host.adapter.notifyDataSetChanged();
            host.updateListLayout();
            return true;
        }
        catch (Exception e)
        {
            Logger.error(e);
        }
        return false;
    }

    public boolean removeItem(GameListItem item)
    {
        try
        {
            // GameListItem does not override equals, so only the very same instance is removed; an
            // item not in the list returns false and triggers no refresh.
            if (items.remove(item))
            {
                host.adapter.notifyDataSetChanged();
                host.updateListLayout();
                return true;
            }
        }
        catch (Exception e)
        {
            Logger.error(e);
        }
        return false;
    }

    public List<GameListItem> getItems()
    {
        return items;
    }

    @Override
    public int getCount()
    {
        // A null list is reported as zero rows.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position)
    {
        return items.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // Ids are positions, so they change whenever insertItem or removeItem shifts the rows.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        PlayGamesPage.PlayGameViewHolder holder;
        // A null convertView means there is no row to recycle, so the holder is built and clicks
        // are wired once; otherwise the holder comes back from the row's tag.
        if (convertView == null)
        {
            holder = new PlayGamesPage.PlayGameViewHolder(host);
            convertView = host.inflater2.inflate(R.layout.main_my_games_play_games_listview_item, null);
            holder.itemView = convertView.findViewById(R.id.item);
            PanelViewUtils.applyPanelState(holder.itemView, 2);

            holder.appIcon = (RecyclingImageView) holder.itemView.findViewById(R.id.ivAppIcon);
            holder.appName = (TextView) holder.itemView.findViewById(R.id.tvAppName);
            holder.stateIcon = (RecyclingImageView) holder.itemView.findViewById(R.id.ivStateIcon);
            holder.button = (ListViewItemButton) holder.itemView.findViewById(R.id.btnItemButton);
            holder.button.setOnClickListener(host);

            holder.button.setText(host.resources.getString(R.string.open));

            holder.expandable = convertView.findViewById(R.id.expandable);
            holder.playTimes = (TextView) holder.itemView.findViewById(R.id.tvPlayTimes);
            holder.wifiTraffic = (TextView) holder.itemView.findViewById(R.id.tvNetWorkMonitorWifi);
            holder.gprsTraffic = (TextView) holder.itemView.findViewById(R.id.tvNetWorkMonitorGprs);
            holder.wifiIcon = (ImageView) holder.itemView.findViewById(R.id.ivWifi);
            holder.gprsIcon = (ImageView) holder.itemView.findViewById(R.id.ivGprs);

            holder.launch1 = convertView.findViewById(R.id.launch1);
            holder.launch1.setOnClickListener(host);
            holder.launch2 = convertView.findViewById(R.id.launch2);
            holder.launch2.setOnClickListener(host);
            holder.launch3 = convertView.findViewById(R.id.launch3);
            holder.launch3.setOnClickListener(host);
            holder.launch4 = convertView.findViewById(R.id.launch4);
            holder.launch4.setOnClickListener(host);
            holder.launch5 = convertView.findViewById(R.id.launch5);
            holder.launch5.setOnClickListener(host);

            holder.giftIcon = (ImageView) convertView.findViewById(R.id.ivGiftIcon);
            holder.strategiesIcon = (ImageView) convertView.findViewById(R.id.strategiesIcon);
            holder.strategiesMenuIcon = (ImageView) convertView.findViewById(R.id.strategiesIconMenu);
            holder.giftMenuIcon = (ImageView) convertView.findViewById(R.id.giftIconMenu);
            holder.networkLayout = holder.itemView.findViewById(R.id.llNetwork);
            holder.emptyView = convertView.findViewById(R.id.emptyView);
            holder.newIcon = holder.itemView.findViewById(R.id.newIcon);

            holder.detailIcon = holder.launch1.findViewById(R.id.ivDetail);
            holder.detailText = holder.launch1.findViewById(R.id.tvDetail);
            holder.giftItemIcon = holder.launch2.findViewById(R.id.ivGift);
            holder.giftText = holder.launch2.findViewById(R.id.tvGift);
            holder.strategiesItemIcon = holder.launch3.findViewById(R.id.ivStrategies);
            holder.strategiesText = holder.launch3.findViewById(R.id.tvStrategies);
            holder.forumIcon = holder.launch4.findViewById(R.id.ivForum);
            holder.forumText = holder.launch4.findViewById(R.id.tvForum);

            convertView.setTag(holder);

            // Tagging each clickable child with the holder lets the host's click handler read
            // holder.position from whichever view it receives.
            holder.button.setTag(holder);
            holder.expandable.setTag(holder);
            holder.launch1.setTag(holder);
            holder.launch2.setTag(holder);
            holder.launch3.setTag(holder);
            holder.launch4.setTag(holder);
            holder.launch5.setTag(holder);
        }
        else
        {
            holder = (PlayGamesPage.PlayGameViewHolder) convertView.getTag();
        }

        GameListItem item = (GameListItem) getItem(position);
        InstalledGameInfo gameInfo = item.gameInfo;
        if (gameInfo != null)
        {
            int appState = item.gameInfo.gameId;
            // With a positive gameId the stored appName is cached in item.label and reused on
            // later binds; otherwise the package label is looked up on every bind and never
            // cached.
            if (item.label == null)
            {
                if (gameInfo.gameId > 0)
                {
                    item.label = gameInfo.appName;
                    holder.appName.setText(item.label);
                }
                else
                {
                    holder.appName.setText(gameInfo.getAppLabel(host.packageManager, null));
                }
            }
            else
            {
                holder.appName.setText(item.label);
            }

            // 安装包文件不存在时重新读取包信息
            if (!NativeUtil.fileExists(gameInfo.sourcePath))
            {
                // If the package can't be found, the exception is ignored and gameInfo keeps its
                // old values.
                try
                {
                    gameInfo.loadFrom(host.packageManager.getPackageInfo(gameInfo.packageName, 0));
                }
                catch (PackageManager.NameNotFoundException e)
                {
                }
            }

            holder.appIcon.setBackgroundDrawable(gameInfo.getAppIcon(host.packageManager));
            bindNetworkInfo(holder, gameInfo);
            // Set before bindItemView so the host and later clicks see the row's current position.
            holder.position = position;

            host.bindItemView(holder, item);

            // Both branches are needed because a recycled row keeps the visibility left by the
            // item it showed before.
            if (item.showNewIcon)
            {
                holder.newIcon.setVisibility(View.VISIBLE);
            }
            else
            {
                holder.newIcon.setVisibility(View.GONE);
            }
        }

        return convertView;
    }

    /**
     * Fills the play-time line and traffic figures from host.playRecords, looked up by package
     * name.
     */
    private void bindNetworkInfo(PlayGamesPage.PlayGameViewHolder holder, InstalledGameInfo gameInfo)
    {
        try
        {
            String packageName = gameInfo.packageName;
            boolean hasData = false;
            boolean hasNetworkMonitorData = false;
            // A null playRecords takes the same path as a package without a record.
            if (host.playRecords != null && host.playRecords.has(packageName))
            {
                hasData = true;
                NetUsageInfo networkMonitorApp = (NetUsageInfo) host.playRecords.get(packageName);
                // Only a positive span counts as play time. Example: startTime 1000 and endTime
                // 61000 give a difference of 60000, shown after the time-ago text for 1000 and
                // playTimesText; the difference is cast to int, so spans above Integer.MAX_VALUE
                // wrap.
                if ((networkMonitorApp.endTime - networkMonitorApp.startTime) > 0)
                {
                    StringBuilder b = new StringBuilder();
                    b.append(host.formatTimeAgo(networkMonitorApp.startTime)).append(host.playTimesText)
                        .append(JsonUtils.formatDuration((int) (networkMonitorApp.endTime - networkMonitorApp.startTime)));
                    holder.playTimes.setText(b.toString());
                }
                else
                {
                    holder.playTimes.setText(host.playTimesNoneText);
                }

                Logger.debug("MyGame#PlayGamesPage getNetWorkMonitorInfo#networkMonitorApp.wifi:%s, networkMonitorApp.gprs:%s",
                    networkMonitorApp.wifi, NetworkMonitor.formatTraffic(networkMonitorApp.wifi).toString());
                // The wifi and mobile figures are each shown with their icon only when above zero,
                // and hidden otherwise so a recycled row drops old values.
                if (networkMonitorApp.wifi > 0)
                {
                    hasNetworkMonitorData = true;
                    holder.wifiTraffic.setText(NetworkMonitor.formatTraffic(networkMonitorApp.wifi));
                    holder.wifiTraffic.setVisibility(View.VISIBLE);
                    holder.wifiIcon.setVisibility(View.VISIBLE);
                }
                else
                {
                    holder.wifiTraffic.setVisibility(View.GONE);
                    holder.wifiIcon.setVisibility(View.GONE);
                }

                if (networkMonitorApp.gprs > 0)
                {
                    hasNetworkMonitorData = true;
                    holder.gprsTraffic.setText(NetworkMonitor.formatTraffic(networkMonitorApp.gprs));
                    holder.gprsTraffic.setVisibility(View.VISIBLE);
                    holder.gprsIcon.setVisibility(View.VISIBLE);
                }
                else
                {
                    holder.gprsTraffic.setVisibility(View.GONE);
                    holder.gprsIcon.setVisibility(View.GONE);
                }
            }
            else
            {
                // No record for the package shows playTimesNoneText as the play-time line.
                holder.playTimes.setText(host.playTimesNoneText);
            }

            // Three outcomes: any traffic shows the layout as filled above; a record with no
            // traffic shows networkNoneText in the wifi slot with both icons hidden; no record
            // makes the layout INVISIBLE, which keeps its space in the row.
            if (!hasNetworkMonitorData)
            {
                if (hasData)
                {
                    holder.networkLayout.setVisibility(View.VISIBLE);
                    holder.wifiTraffic.setText(host.networkNoneText);
                    holder.wifiTraffic.setVisibility(View.VISIBLE);
                    holder.wifiIcon.setVisibility(View.GONE);
                    holder.gprsTraffic.setVisibility(View.GONE);
                    holder.gprsIcon.setVisibility(View.GONE);
                }
                else
                {
                    holder.networkLayout.setVisibility(View.INVISIBLE);
                }
            }
            else
            {
                holder.networkLayout.setVisibility(View.VISIBLE);
            }
        }
        catch (Exception e)
        {
            // Any failure, such as a record that isn't a NetUsageInfo, is logged and leaves the
            // row partly bound.
            Logger.error(e);
        }
    }
}
