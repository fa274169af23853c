/*
 * Runnable that clears the page's animating flag when it runs.
 */
package cn.lanvitor.biz.download3;

class ClearFlagTask
    implements Runnable
{

    final PkgsPage page;

    ClearFlagTask(PkgsPage page1)
    {
        page = page1;
    }

    @Override
    public void run()
    {
        page.animating = false;
    }
}
