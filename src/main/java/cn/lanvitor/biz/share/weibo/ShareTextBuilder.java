/*
 * Joins the share parameters into one text. By extending ShareListener, it is also the listener
 * instance that ShareHelper uses to shorten URLs.
 */
package cn.lanvitor.biz.share.weibo;

import cn.lanvitor.biz.share.base.ShareListener;
import cn.lanvitor.biz.share.base.ShareParams;

public class ShareTextBuilder extends ShareListener {

	public static String buildText(ShareParams params) {
		String title = params.getParam("title");
		String shareUrl = params.getParam("shareUrl");// 分享的url地址
		String adWord = params.getParam("adWord");
		String adUrl = params.getParam("adUrl");
		String content = params.getParam("content");// 分享内容
		StringBuilder sb = new StringBuilder();
		// Order is title, content, share URL, ad word, ad URL; empty or missing parts are skipped
		// without leaving a separator.
		appendPart(sb, title);
		appendPart(sb, content);
		appendPart(sb, shareUrl);
		appendPart(sb, adWord);
		appendPart(sb, adUrl);
		if (sb.length() > Integer.MAX_VALUE) {
			int minLen = Math.min(content.length(), sb.length() - Integer.MAX_VALUE);
			content = content.substring(0, content.length() - minLen);
			sb = new StringBuilder();
			appendPart(sb, title);
			appendPart(sb, content);
			appendPart(sb, shareUrl);
			appendPart(sb, adWord);
			appendPart(sb, adUrl);
		}

		params.setText(sb.toString());
		return sb.toString();
	}
	

}
