package cn.lanvitor.biz.download;

public class UrlMatch {
	
	// 1 detail, 2 news, 3 download, 4 gift, 5 special, 6 gift list
	public int kind = 0;
	
	public String targetId = null;
	
	
	
	/**
	 * Kinds 1 to 6 are valid. The default kind 0 marks an unset match.
	 */
	public static boolean isValid(UrlMatch match) {
		
		return match != null && match.kind > 0 && match.kind <= 6;
	}
}
