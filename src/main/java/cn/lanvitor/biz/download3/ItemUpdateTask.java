/*
 * Runnable that holds a page and one app item, then adds that item to the page through addApkItem
 * when it runs.
 */
package cn.lanvitor.biz.download3;

import cn.lanvitor.model.pojo.AppItemInfo;

class ItemUpdateTask implements Runnable
{
    final PkgsPage page;
    final AppItemInfo item;

    ItemUpdateTask(PkgsPage page, AppItemInfo item)
    {
        this.page = page;
        this.item = item;
    }

    @Override
    public void run()
    {
        page.addApkItem(item);
    }
}
