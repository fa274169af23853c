/*
 * Handles a tap on a rank entry. If the entry's rank differs from the page's rankTag, it stores
 * it, records a statistics event and reloads with the current category.
 */
package cn.lanvitor.biz.webpage;

import android.view.View;

import cn.lanvitor.biz.stat.StatisticsManager;

class RankClickHandler implements RankClickListener {
	final CategoryRankPage owner;
	
	String rank;
	
	RankClickHandler(CategoryRankPage page){
		this.owner = page;
	}
	
	@Override
	public void onClick(View v) {
		
		if (!this.rank.toString().equals(this.owner.rankTag)) {
			this.owner.rankTag = this.rank;

			StatisticsManager.getInstance().addStat("tab_categorylist", 
					"flbd_bd_" + this.owner.rankTag, 
					"", "");
			this.owner.loadPage(this.owner.cateTag, this.owner.rankTag);
		}
		
		// The panels close after the delay even when the current rank is tapped again.
		this.owner.categoryLabel.postDelayed(new RankHideTask(this), CategoryRankPage.clickDelayMs);
	}

	@Override
	public void setRank(final String rank) {
		this.rank = rank;
	}
}
