package cn.lanvitor.biz.webpage;

import cn.lanvitor.biz.base.ui.MessageBoxCallback;

class ScrollStateAdapter implements MessageBoxCallback
{
	final GameDetailNativePage page;

	ScrollStateAdapter(GameDetailNativePage detailPage)
	{
		page = detailPage;
	}

	public void onFirstConfirmed(boolean checked)
	{
	}

	/**
	 * Only the second button ("确定") acts, and the checked flag is not passed on.
	 */
	public void onSecondConfirmed(boolean checked)
	{
		page.unfollowGame();
	}
}
