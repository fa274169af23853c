/*
 * Base for cloneable types whose clone is Object's field-by-field copy.
 */
package cn.lanvitor.biz.share.base;

public abstract class CloneableBase implements Cloneable {
	protected boolean enabled = true;

	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
