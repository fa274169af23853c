package cn.lanvitor.biz.stat;

/**
 * One statistics line in parts: action`a1`a2`a3 (a1 is the page or source tag), plus the ad
 * fields used when the line is an ad stat.
 */
public class StatInfo {

	public String action;
	public String a1;
	public String a2;
	public String a3;
	/** Ad page tag, ad position and ad position id of an ad stat. */
	public String ada1;
	public String adPosition;
	public String adpId;

}
