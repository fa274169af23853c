/*
 * Carries the texts for a prompt dialog, plus a StatInfo item whose a1 field serves as the item
 * title; getters return fields as set, except that the button text falls back to a string
 * resource.
 */
package cn.lanvitor.biz.account.core.common;

import android.text.TextUtils;

import cn.lanvitor.R;
import cn.lanvitor.app.NineGameClientApplication;
import cn.lanvitor.biz.stat.StatInfo;

import org.json.JSONObject;

/**
 * 提示框参数
 */
public class PromptParams {

	/**
	 * title, subtitle, buttonText and hint start null, while message and footer start empty.
	 */
	private String title;
	private String subtitle;
	private String buttonText;
	private String hint;
	private String message = "";
	private String footer = "";
	private int type;
	private StatInfo item ;

	public String getTitle() {
		return title;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public String getButtonText() {
		// A null or empty buttonText yields R.string.login, read through the application instance.
		return TextUtils.isEmpty(buttonText) ?
				NineGameClientApplication.getInstance().getString(R.string.login) : buttonText;
	}

	public String getHint() {
		return hint;
	}

	public String getMessage() {
		return message;
	}

	public String getFooter() {
		return footer;
	}

	public StatInfo getItem(){
		return this.item;
	}

	public String getItemTitle(){
		// With no item set this returns an empty string rather than null.
		return this.item != null ? item.a1 : "";
	}

	/**
	 * Builds a new StatInfo from the JSON's a1 key and returns it without storing it; pass it to
	 * setItem to keep it.
	 */
	public StatInfo parseItem(JSONObject json){
		StatInfo item = new StatInfo();
        item.a1 = json.optString("a1");
        return item;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public void setButtonText(String buttonText) {
		this.buttonText = buttonText;
	}

	public void setHint(String hint) {
		this.hint = hint;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setFooter(String footer) {
		this.footer = footer;
	}

	public void setItem(StatInfo item) {
		this.item = item;
	}

	public PromptParams(int type) {
		this.type = type;
	}

}
