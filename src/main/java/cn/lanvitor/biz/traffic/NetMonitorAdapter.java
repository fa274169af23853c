/*
 * Binds the owning page's list of per-app network usage records to list rows. Each row shows the
 * app's name, its icon, its play-time span, and its WiFi and mobile traffic. Name and icon are
 * looked up live from the request center's installed-game data, and fall back to the package name
 * and a default icon when the app is not found.
 */
package cn.lanvitor.biz.traffic;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lanvitor.R;
import cn.lanvitor.model.pojo.InstalledGameInfo;
import cn.lanvitor.model.pojo.NetUsageInfo;

class NetMonitorAdapter extends BaseAdapter implements AbsListView.OnScrollListener
{
    /**
     * Source of the item list, the inflation context and the application services used for
     * lookups.
     */
    final NetworkMonitorGamePage    owner;

    NetMonitorAdapter(NetworkMonitorGamePage owner)
    {
        this.owner = owner;
    }

    @Override
    public int getCount()
    {
        // Size and items are read from owner.apps on every call, so the adapter holds no copy of
        // the list.
        return owner.apps.size();
    }

    @Override
    public Object getItem(int position)
    {
        return owner.apps.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        AppItemHolder holder = null;
        // Rows are recycled: views are found once and kept in a holder stored as the row's tag.
        if (convertView == null)
        {
            convertView = LayoutInflater.from(owner.context2).inflate(R.layout.more_network_monitor_listview_item, null);
            holder = new AppItemHolder(owner);
            holder.icon = (ImageView) convertView.findViewById(R.id.ivAppIcon);
            holder.titleView = (TextView) convertView.findViewById(R.id.tvAppName);
            holder.sizeView = (TextView) convertView.findViewById(R.id.tvUsageMsg);
            holder.dateView = (TextView) convertView.findViewById(R.id.tvNetMsg);
            convertView.setTag(holder);
        }
        else
        {
            holder = (AppItemHolder) convertView.getTag();
        }

        NetUsageInfo item = (NetUsageInfo) getItem(position);

        InstalledGameInfo gameInfo = owner.app.getRequestCenter().getInstalledGame(item.pkgName);
        if (gameInfo != null)
        {
            // Entries with a positive gameId use the stored appName; others ask the package
            // manager for the label.
            if (gameInfo.gameId > 0)
            {
                holder.titleView.setText(gameInfo.appName);
            }
            else
            {
                holder.titleView.setText(gameInfo.getAppLabel(owner.app.getPackageManager(), null));
            }
        }
        else
        {
            // Not installed or unknown: the raw package name is shown.
            holder.titleView.setText(item.pkgName);
        }

        holder.sizeView.setText(NetworkMonitor.formatPlayTime(item.startTime, item.endTime));
        // item.wifi and item.gprs are shown as separate totals, each formatted by NetworkMonitor.
        holder.dateView.setText("WiFi：" + NetworkMonitor.formatTraffic(item.wifi) + " | 2G/3G：" + NetworkMonitor.formatTraffic(item.gprs));

        setAppIcon(gameInfo, holder.icon);

        return convertView;
    }

    private void setAppIcon(InstalledGameInfo gameInfo, ImageView icon)
    {
        if (gameInfo == null)
        {
            // No installed-game record, so the bundled default icon is used.
            icon.setImageResource(R.drawable.default_icon_9u);
        }
        else
        {
            icon.setImageDrawable(gameInfo.getAppIcon(owner.app.getPackageManager()));
        }
    }

    /**
     * Both scroll callbacks are empty; scrolling changes nothing here.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState)
    {}

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
    {}

}
