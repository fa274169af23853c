/*
 * Runnable that, when it runs, moves the page's list view selection to the stored position.
 */
package cn.lanvitor.biz.download3;

class SelectPositionTask
    implements Runnable
{

    final PkgsPage page;
    final int position;

    SelectPositionTask(PkgsPage page, int i)
    {
        this.page = page;
        position = i;
    }

    @Override
    public void run()
    {
        page.listView.setSelection(position);
    }
}
