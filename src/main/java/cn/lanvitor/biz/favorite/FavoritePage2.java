/*
 * Shows the favourites screen as a one-page ViewPager whose only page, a FavoritePage, is built
 * lazily through createView. The constructor subscribes to favourite edit and removal events, then
 * wires the pager and the header. handleMessage moves between normal and edit states by locking or
 * unlocking paging, hiding or showing the normal header, and setting the editing flag. The
 * header's edit button starts edit mode on the page, and handleBackPressed ends an active edit by
 * posting a done event that comes back through handleMessage. A tab indicator under the header
 * follows the pager's scroll position.
 */
package cn.lanvitor.biz.favorite;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.lanvitor.R;
import cn.lanvitor.biz.base.ui.ControlableViewPager;
import cn.lanvitor.biz.base.ui.PageViewFactory;
import cn.lanvitor.biz.base.ui.ViewPagerAdapter;
import cn.lanvitor.biz.base.web.BaseInflatedView;
import cn.lanvitor.biz.util.CommonUtil;
import cn.lanvitor.module.message.EventType;
import cn.lanvitor.lib.task.TaskExecutor;
import cn.lanvitor.module.message.Message2;
import cn.lanvitor.module.message.MessageListener;

public class FavoritePage2 extends BaseInflatedView implements ViewPager.OnPageChangeListener, View.OnClickListener, PageViewFactory,MessageListener{
	
	private ControlableViewPager viewPager;
	private RadioButton gameTab;
	private Button selectAllButton; // 全选
	private FavoritePage gamePage;
	
	private int pageWidth;
	private int indicatorOffset;
	private View indicatorView;
	
	private Resources resources;
	
	/**
	 * Set by either edit event and cleared by either done event or by a removal; handleBackPressed
	 * reads it.
	 */
	private boolean editing = false; //是否处于编辑状态
	private View normalView; //非多选状态页面
	/**
	 * The page that last entered edit mode; edit events assign it and nothing clears it
	 * afterwards.
	 */
	private BaseInflatedView currentPage;
	
	public FavoritePage2(Context context) {
		super(context, R.layout.more_my_favorite_page);
		
		resources = context2.getResources();
		
		eventBus.register(EventType.FAVORITE_GAME_EDIT, this);
		eventBus.register(EventType.FAVORITE_BOOKMARK_EDIT, this);
		eventBus.register(EventType.FAVORITE_GAME_EDIT_DONE, this);
		eventBus.register(EventType.FAVORITE_BOOKMARK_EDIT_DONE, this);
		eventBus.register(EventType.FAVORITE_REMOVE, this);
		
		initViewPager();
		initHeader();
	}
	
	@Override
	public void onLoadData(Object data) {
		if(data!=null && data instanceof String) {
			int page = CommonUtil.parseInt((String)data);
			// The adapter holds a single page, so only a parsed value of 0 passes this range
			// check.
			if(page>=0 && page<1) {
				selectPage(page);
			}
		}
    }

	/**
	 * Keeps the tab in step with the pager: on page 0 the game tab is checked if it is not
	 * already.
	 */
	private void initServices(){
		switch(viewPager.getCurrentItem()){
		case 0:
			if(!gameTab.isChecked()) {
				gameTab.setChecked(true);
			}
			break;
		}
	}
	
	public void selectPage(int position){
		viewPager.setCurrentItem(position);
		initServices();
	}
	
		
	@Override
	public void onShown(Object data) {
		switch(viewPager.getCurrentItem()){
		case 0:
			if(gamePage!=null) {
				gamePage.onShown(data);
			}
			break;
		}
	}
	
	/**
	 * 更新"全选"按钮的外观状态
	 */
	private void updateSelectAllButton(){
			// Reads gamePage.items, so gamePage must already exist, and createView is what builds
			// it. The button is shown only while the page has items.
			if(gamePage.items.size()>0){
				selectAllButton.setVisibility(View.VISIBLE);
				selectAllButton.setClickable(true);
			}else{
				selectAllButton.setVisibility(View.INVISIBLE);
				selectAllButton.setClickable(true);
			}
	}
	
	@Override
	public void resetScroll() {
		viewPager.getCurrentItem();
		gamePage.resetScroll();
	}

	
	private void initHeader(){
		normalView = findViewById2(R.id.favoriteNormalView);
		gameTab = (RadioButton)findViewById2(R.id.rbFavoriteGame);
		indicatorView = findViewById2(R.id.favoriteIndicator);
		// One tab spans the screen; the indicator sits centred under it.
		pageWidth = resources.getDisplayMetrics().widthPixels;
		// Example: on a 720 px wide screen with a 240 px indicator dimension, the offset is (720 -
		// 240) / 2 = 240, so the indicator starts 240 px from the left.
		indicatorOffset = (pageWidth - resources.getDimensionPixelOffset(R.dimen.nav_indicator_width_3_tab_item_720)) / 2;
		((ViewGroup.MarginLayoutParams)indicatorView.getLayoutParams()).leftMargin = indicatorOffset;

		TextView title = (TextView)findViewById2(R.id.tvHeaderBarTitle);
		title.setOnClickListener(this);
		title.setText("收藏夹");
		
		findViewById2(R.id.btnHeaderBarBack).setOnClickListener(this);
		
		selectAllButton = (Button)findViewById2(R.id.btnSelectAll);
		selectAllButton.setOnClickListener(this);
		selectAllButton.setVisibility(View.VISIBLE);
		// The button starts with the edit label, and onClick uses it to call enterEditMode rather
		// than to select anything.
		selectAllButton.setText(resources.getText(R.string.edit));
	}
	
	private void initViewPager(){
		viewPager = (ControlableViewPager)findViewById2(R.id.viewPager);
		viewPager.setOnPageChangeListener(this);
		// One page, with this class as the factory that answers createView.
		viewPager.setAdapter(new ViewPagerAdapter(1,this));
	}

	@Override
	public View createView(int pageindex) {
		View contentView = null;
		switch(pageindex){
		case 0:
			// The page is built once and later calls reuse its view; any index other than 0 yields
			// null.
			if(gamePage==null){
				gamePage = new FavoritePage(context2);
				updateSelectAllButton();
			}
			contentView = gamePage.getRootView();
			break;
		}
		return contentView;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btnHeaderBarBack:
			// The trailing 3 is passed through unchanged; handleBackPressed posts the same event
			// with the same argument.
			eventBus.postWithArg(EventType.SLIDING_MENU_REBOUND, null, 3);
			break;
		case R.id.tvHeaderBarTitle:
			resetScroll();
			
			break;
		case R.id.btnSelectAll:
			gamePage.enterEditMode();
			break;
		}
	}
	
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		((ViewGroup.MarginLayoutParams)indicatorView.getLayoutParams()).leftMargin = pageWidth*position + 
				indicatorOffset + (int)((indicatorView.getWidth()+indicatorOffset*2)*positionOffset);
		// Changing the margin alone does not move the view; requestLayout applies it.
		indicatorView.requestLayout();
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageSelected(int index) {
		// Only page 0 exists, so both the button and the tab are refreshed whenever it becomes
		// selected.
		if(index==0){
			updateSelectAllButton();
			switch(viewPager.getCurrentItem()){
			case 0:
				if(!gameTab.isChecked()) {
					gameTab.setChecked(true);
				}
				break;
			}
		}
	}

	@Override
	public void handleMessage(Message2 msg) {
		// The pump delivers on a worker thread and recycles msg afterwards: views change on the UI
		// thread, from a copy.
		if (!TaskExecutor.onUiThread(this, msg)) {
			return;
		}
		switch (msg.what) {
		// The game and bookmark edit events lock paging and hide the normal header.
		case FAVORITE_GAME_EDIT:
		case FAVORITE_BOOKMARK_EDIT://bookmark进入编辑
			//禁止滑动
			viewPager.setEnablePagingForViewPager(false);
			//隐藏正常状态view视图
			hideNormalView();
			// Both edit events record gamePage, the only page, and handleBackPressed compares
			// against it.
			currentPage = gamePage;
			editing = true;
			break;
		case FAVORITE_GAME_EDIT_DONE: //结束编辑
		// A removal ends edit mode the same way a finished game edit does.
		case FAVORITE_REMOVE:
			//交还滑动控制权
			viewPager.setEnablePagingForViewPager(true);
			//显示正常状态view视图
			normalView.setVisibility(View.VISIBLE);
			editing = false;
			break;
			
		case FAVORITE_BOOKMARK_EDIT_DONE: //结束编辑
			//交还滑动控制权
			viewPager.setEnablePagingForViewPager(true);
			//显示正常状态view视图
			normalView.setVisibility(View.VISIBLE);
			editing = false;
			break;
		}
		// Runs for every event, removals included, so the button hides once the page's item list
		// is empty.
		updateSelectAllButton();
	}

	@Override
	public boolean handleBackPressed() {
		// While editing, back is consumed and a bookmark edit-done event is posted, which
		// handleMessage turns into unlocked paging and a visible header. Otherwise the
		// sliding-menu event is posted, and returning false leaves the back press to the caller.
		if(editing && currentPage==gamePage){
			eventBus.postWithArg(EventType.FAVORITE_BOOKMARK_EDIT_DONE, null, 3);
			return true;
		}else{
			eventBus.postWithArg(EventType.SLIDING_MENU_REBOUND,null,3);
			return false;
		}
	}
	
	private void hideNormalView(){
		normalView.setVisibility(View.GONE);
	}
}
