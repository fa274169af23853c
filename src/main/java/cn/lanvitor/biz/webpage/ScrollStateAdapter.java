package cn.lanvitor.biz.webpage;

import cn.lanvitor.biz.base.ui.MessageBoxCallback;

class ScrollStateAdapter implements MessageBoxCallback
{
	final GameDetailNativePage page;

	ScrollStateAdapter(GameDetailNativePage detailPage)
	{
		page = detailPage;
	}

	/**
	 * Only the first confirmation acts, and the checked flag is not passed on.
	 */
	public void onFirstConfirmed(boolean checked)
	{
		page.unfollowGame();
	}

	public void onSecondConfirmed(boolean checked)
	{
	}
}
