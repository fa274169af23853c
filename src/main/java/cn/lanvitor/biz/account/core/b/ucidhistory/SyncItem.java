/*
 * Holds one pending sync step: the operation name, the store it targets and the record it carries.
 */
package cn.lanvitor.biz.account.core.b.ucidhistory;

class SyncItem {
	public String op;
	public int target; //0 internal  1 sdcard
	public Object data;
}
