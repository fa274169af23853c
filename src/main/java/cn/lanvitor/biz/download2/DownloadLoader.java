/*
 * Rebuilds the download page's game list. It builds the list from page.itemMap, re-keys every item
 * by game id joined with its download URL, and swaps the result in as the page's new itemMap. It
 * then posts the item count as MY_GAMES_DOWNLOAD_APP_COUNT. A non-empty list is handed to
 * SetAdapterTask on the UI thread; an empty one only triggers RefreshTask.
 */
package cn.lanvitor.biz.download2;

import cn.lanvitor.biz.ad.GameItem;
import cn.lanvitor.biz.util.AppUtils;
import cn.lanvitor.lib.task.TaskExecutor;
import cn.lanvitor.module.download.DownloadUtils;
import cn.lanvitor.module.message.EventType;

import java.util.HashMap;
import java.util.List;

class DownloadLoader implements Runnable
{
    final DownloadManagerPage page;

    DownloadLoader(DownloadManagerPage page)
    {
        this.page = page;
    }

    @Override
    public void run()
    {
        List<GameItem> games = DownloadUtils.buildDownloadList(page.itemMap);

        HashMap<String, GameItem> newMap = new HashMap<String, GameItem>();
        for (GameItem item : games)
        {
            newMap.put(AppUtils.concatIdAndString(item.record.gameId, item.record.downloadUrl), item);
        }
        page.itemMap = newMap;

        page.eventBus.postWithArg(EventType.MY_GAMES_DOWNLOAD_APP_COUNT, games.size(), 3);

        if (games.size() > 0)
        {
            TaskExecutor.runOnUiThread(new SetAdapterTask(this, games));
        }
        else
        {
            TaskExecutor.execute(new RefreshTask(this));
        }
    }
}
