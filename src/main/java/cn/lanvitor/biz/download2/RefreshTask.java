/*
 * Recomputes the download page's empty state when DownloadLoader's rebuilt list is empty.
 */
package cn.lanvitor.biz.download2;

class RefreshTask implements Runnable
{
    final DownloadLoader loader;

    RefreshTask(DownloadLoader loader)
    {
        this.loader = loader;
    }

    @Override
    public void run()
    {
        loader.page.updateEmptyState();
    }
}
