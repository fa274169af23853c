/*
 * Base for the game list adapters. It loads the localized button labels once, which subclasses
 * compare with a tapped button's text to pick an action, and holds the stat parameters for click
 * reports. followGame sends the follow request with a FollowCallback that later updates the button
 * and item.
 */
package cn.lanvitor.biz.ad;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import cn.lanvitor.R;
import cn.lanvitor.app.NineGameClientApplication;
import cn.lanvitor.biz.base.ui.ListViewItemButton;
import cn.lanvitor.biz.install.InterestManager;
import cn.lanvitor.model.pojo.FollowGame;

import java.util.List;

/**
 * 游戏列表adapter的基类
 */
public abstract class GameListAdapter extends BaseAdapter {

	protected String statPage;

	protected String statModule;

	protected int statOffset;

	protected String pauseText;

	protected String resumeText;

	protected String installText;

	protected String retryText;

	protected String downloadText;

	protected String openText;

	protected String needUpgradeText;

	protected String followText;

	protected String downloadingText;

	protected String willOpenText;

	/**
	 * The items argument is not kept here; each subclass stores its own list.
	 */
	public GameListAdapter(List items, Context context) {
		pauseText = context.getResources().getString(R.string.pause);
		resumeText = context.getResources().getString(R.string.resume);
		installText = context.getResources().getString(R.string.install);
		retryText = context.getResources().getString(R.string.retry);
		downloadText = context.getResources().getString(R.string.download_text);
		openText = context.getResources().getString(R.string.open);
		followText = context.getResources().getString(R.string.follow);
		willOpenText = context.getResources().getString(R.string.will_open);
		downloadingText = context.getResources().getString(R.string.downloading);
		needUpgradeText = context.getResources().getString(R.string.need_upgrade);
	}

	public abstract List getItems();

	/**
	 * These defaults describe an empty list with no views, so a subclass must override them to
	 * show rows.
	 */
	@Override
	public int getCount() {
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return null;
	}

	/**
	 * offset is added to a row's position in click statistics.
	 */
	public void setStatParams(String statPage, String statModule, int offset) {
		this.statPage = statPage;
		this.statModule = statModule;
		this.statOffset = offset;
	}

	/**
	 * Does nothing here, and FollowCallback's retry calls it, so an adapter without an override
	 * does not retry.
	 */
	public void onFollowClick(final GameItem item, final ListViewItemButton button) {

	}

	/**
	 * Needs item.record to be non-null. It marks the button as following and disabled, and
	 * FollowCallback sets its final state when the result arrives.
	 */
	public void followGame(GameItem item, ListViewItemButton button) {
		FollowGame follow = new FollowGame();
		follow.title = item.record.savePath;
		follow.summary = NineGameClientApplication.getInstance().getString(
				R.string.interested_game_no_summary);
		follow.iconUrl = item.record.iconUrl;
		follow.gameId = item.record.gameId;
		follow.packageName = item.record.downloadUrl;
		button.setText(R.string.following);
		button.setEnabled(false);
		InterestManager.getInstance().followGame(follow, true,
				new FollowCallback(this, button, item));
	}

}
