/*
 * Applies DownloadLoader's non-empty result on the UI thread: a fresh DownloadManagerAdapter over
 * the games replaces the page's adapter and is set on its list view, then the empty state and app
 * count are refreshed.
 */
package cn.lanvitor.biz.download2;

import cn.lanvitor.biz.ad.DownloadManagerAdapter;
import cn.lanvitor.biz.ad.GameItem;

import java.util.List;

class SetAdapterTask implements Runnable
{
    final DownloadLoader loader;
    final List<GameItem> games;

    SetAdapterTask(DownloadLoader loader, List<GameItem> games)
    {
        this.loader = loader;
        this.games = games;
    }

    @Override
    public void run()
    {
        loader.page.adapter = new DownloadManagerAdapter(games, loader.page.context2);
        loader.page.listView.setAdapter(loader.page.adapter);
        loader.page.updateEmptyState();
        loader.page.notifyAppCount();
    }
}
