/*
 * Forwards taps on the detail page's hide button to its listener's onHide; the page's
 * handleMessage must have set the listener first.
 */
package cn.lanvitor.biz.assistant;

import android.view.View;

class HideClickListener implements View.OnClickListener
{
    final AssistantDetailPage page;
    
    HideClickListener(AssistantDetailPage page)
    {
        this.page = page;
    }
    
	@Override
	public void onClick(View v)
	{
	    page.listener.onHide();
	}
}
