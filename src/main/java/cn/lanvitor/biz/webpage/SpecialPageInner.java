/*
 * Same special web page as its parent, built with flag 1 added to the controller.
 */
package cn.lanvitor.biz.webpage;

import android.content.Context;

import cn.lanvitor.module.debug.Logger;

public class SpecialPageInner extends SpecialPage {

	public SpecialPageInner(Context context) {
		super(context);
		Logger.verbose( "H5Page#SpecialPageInner Constractors");

		addFlags(1);
	}
	
}
