/*
 * Forwards taps on the detail page's back button to its listener's onBack; the page's
 * handleMessage must have set the listener first.
 */
package cn.lanvitor.biz.assistant;

import android.view.View;

class BackClickListener implements View.OnClickListener
{
    final AssistantDetailPage page;
    
    BackClickListener(AssistantDetailPage page)
    {
        this.page = page;
    }
    
	@Override
	public void onClick(View v)
	{
	    page.listener.onBack();
	}
}
