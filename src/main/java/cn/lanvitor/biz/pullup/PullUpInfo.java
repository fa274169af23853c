package cn.lanvitor.biz.pullup;

/**
 * One pull-up request, from a browser page through SocketService or from a ninegame_*.apk marker
 * file. type: 1 game detail (quick download), 4 gift scene, 5/6/7 activity page.
 */
public class PullUpInfo {
	public int type;
	public int gameId;
	/** 0 marker file, 1 local server; sent as the stat a2 value. */
	public int sourceType;
	/** Sharer's ucid for types 6 and 7; -1 while not given. */
	public int ucId = -1;
	public long sceneId;
	private String channel;

	public void setChannel(String channel) {
		this.channel = channel;
	}

	/** Channel id the page asks the download to use, or null. */
	public String getChannel() {
		return channel;
	}
}
