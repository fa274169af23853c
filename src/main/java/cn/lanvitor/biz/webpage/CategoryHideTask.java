/*
 * A Runnable posted after a category tap that closes both the category and rank panels of the
 * page.
 */
package cn.lanvitor.biz.webpage;

class CategoryHideTask implements Runnable {
	
    final CategoryClickHandler owner;
	
	CategoryHideTask(CategoryClickHandler categoryClickHandler){
		this.owner = categoryClickHandler;
	}

	@Override
	public void run() {
		 this.owner.owner.hideCategoryPanel();
		 this.owner.owner.hideRankPanel();
	}

}
