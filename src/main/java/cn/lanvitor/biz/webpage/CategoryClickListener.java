/*
 * A click listener that is given the category tag it represents before it handles a click.
 */
package cn.lanvitor.biz.webpage;

import android.view.View;

public abstract interface CategoryClickListener extends View.OnClickListener {
	  
	  public abstract void setCategory(final String category);
}
