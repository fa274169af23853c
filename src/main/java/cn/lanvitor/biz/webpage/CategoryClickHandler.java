/*
 * Handles a tap on a category entry. If the tapped category differs from the page's cateTag, it
 * stores the new tag, records a statistics event and reloads the page with the new category and
 * the current rank.
 */
package cn.lanvitor.biz.webpage;

import android.view.View;

import cn.lanvitor.biz.stat.StatisticsManager;

class CategoryClickHandler implements CategoryClickListener {
	final CategoryRankPage owner;
	String category;
	
	CategoryClickHandler(CategoryRankPage page){
		this.owner = page;
	}
	
	@Override
	public void setCategory(final String category) {
		this.category = category;
	}
	
	@Override
	public void onClick(View v) {
		if (!this.category.equals(this.owner.cateTag)) {
			this.owner.cateTag = this.category;
			
			StatisticsManager.getInstance().addStat("tab_categorylist", 
					"flbd_fl_" + this.owner.cateTag, 
					"", "");
			
			this.owner.loadPage(this.owner.cateTag, this.owner.rankTag);
		}
		
	    // The panels close after CategoryRankPage.clickDelayMs even when the current category is
	    // tapped again.
	    this.owner.categoryLabel.postDelayed(new CategoryHideTask(this), CategoryRankPage.clickDelayMs);
	}
}
