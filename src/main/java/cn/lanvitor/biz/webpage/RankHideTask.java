/*
 * A Runnable posted after a rank tap that closes both panels of the owning page.
 */
package cn.lanvitor.biz.webpage;

class RankHideTask implements Runnable {
 
	final RankClickHandler owner;
	
	
	RankHideTask(RankClickHandler rankClickHandler){
		this.owner = rankClickHandler;
	}

	@Override
	public void run() {
		this.owner.owner.hideCategoryPanel(); 
		this.owner.owner.hideRankPanel();  
	 } 
}
