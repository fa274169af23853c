package cn.lanvitor.biz.splash;

/**
 * One stored promote-splash entry: its downloaded image and what a click opens. It also tags the
 * guide page that shows it, so the page's stats name "sp_" + code.
 */
public class AssistantTag {
	public String filePath;
	public String code;
	public String name;
	public String url;
	public int urlType;
	public String clickUrl;
	public int clickType;
	public int gameId;
}
