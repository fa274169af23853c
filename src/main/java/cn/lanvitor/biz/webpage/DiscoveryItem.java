/*
 * Holds one discovery entry's display data, which DiscoveryAdapter reads to fill a row. Every
 * field is set through a setter and starts as null, except priority, which starts at -1.
 */
package cn.lanvitor.biz.webpage;

public class DiscoveryItem {

	/**
	 * The icon image URL, loaded at the adapter's icon size with a default drawable shown while
	 * loading.
	 */
	private String iconUrl = null;
	private String name = null;
	/**
	 * Stored as strings. DiscoveryAdapter parses flagType (0 none, 1 count, 2 dot) and flagNumber
	 * as integers.
	 */
	private String flagType = null;
	private String flagNumber = null;
	private String guideText = null;
	/**
	 * A non-empty URL makes the adapter show the guide picture.
	 */
	private String guidePicUrl = null;
	private String subtitle = null;
	/**
	 * Rows with equal section keys form one section, and the adapter shows a header above the
	 * first of them.
	 */
	private String sectionKey = null;
	private String tag = null;
	private String linkUrl = null;
	private String extra = null;
	private String extraName = null;
	private int priority = -1;
	private String pageId = null;
	 
	 
	public String getIconUrl() {
		return iconUrl;
	}
	public void setIconUrl(String mIconUrl) {
		this.iconUrl = mIconUrl;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getFlagType() {
		return flagType;
	}
	public void setFlagType(String flagType) {
		this.flagType = flagType;
	}
	public String getFlagNumber() {
		return flagNumber;
	}
	public void setFlagNumber(String flagNumber) {
		this.flagNumber = flagNumber;
	}
	public String getGuideText() {
		return guideText;
	}
	public void setGuideText(String guideText) {
		this.guideText = guideText;
	}
	public String getGuidePicUrl() {
		return guidePicUrl;
	}
	public void setGuidePicUrl(String guidePicUrl) {
		this.guidePicUrl = guidePicUrl;
	}
	public String getSubtitle() {
		return subtitle;
	}
	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}
	public String getSectionKey() {
		return this.sectionKey;
	}
	public void setSectionKey(String sectionKey) {
		this.sectionKey = sectionKey;
	}
	public String getTag() {
		return tag;
	}
	public void setTag(String tag) {
		this.tag = tag;
	}
	public void setLinkUrl(String linkUrl){
		this.linkUrl = linkUrl;
	}
	public void setExtra(String extra){
		this.extra = extra;
	}
	public String getPageId() {
		return pageId;
	}
	public void setExtraName(String extraName2) {
		this.extraName = extraName2;
	}
	public int getPriority() {
		return priority;
	}
	public void setPriority(int priority2) {
		this.priority = priority2;
	}
	public void setPageId(String pageId) {
		this.pageId = pageId;
	}
	
}
