/*
 * A click listener that is given the rank tag it represents before it handles a click.
 */
package cn.lanvitor.biz.webpage;

import android.view.View;

public abstract interface RankClickListener extends View.OnClickListener {
	  
	  public abstract void setRank(final String rank);
}
