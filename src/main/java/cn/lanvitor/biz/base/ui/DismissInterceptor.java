/*
 * Lets the owner of a SingleButtonDialog veto closing; returning false from shouldDismiss keeps
 * the dialog open after its button is pressed.
 */
package cn.lanvitor.biz.base.ui;

public interface DismissInterceptor {

	public boolean shouldDismiss(SingleButtonDialog dialog);
	
}
