/*
 * Two-tab screen with PkgsPage at position 0 and PacketManagerPage at position 1 inside a
 * CustomViewPager, with radio buttons and a sliding indicator under the tabs. The constructor
 * registers for two pkgs edit-mode events, then sets up the header, indicator, pager and tabs. The
 * child pages are created only in onLoadData, and onRelease, onHidden, handleBackPressed and
 * resetScroll forward to those fields. Edit-mode events, handled on the UI thread, hide or show
 * the header and tabs and set the select-all button while tab 0 is shown.
 */
package cn.lanvitor.biz.download3;

import android.content.Context;
import android.content.res.Resources;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lanvitor.R;
import cn.lanvitor.biz.base.ui.CustomViewPager;
import cn.lanvitor.biz.base.ui.PageViewFactory;
import cn.lanvitor.biz.base.ui.ViewPagerAdapter;
import cn.lanvitor.biz.base.web.BaseInflatedView;
import cn.lanvitor.biz.stat.StatisticsManager;
import cn.lanvitor.biz.util.AppUtils;
import cn.lanvitor.module.message.EventType;
import cn.lanvitor.module.message.Message2;
import cn.lanvitor.module.message.MessageListener;
import cn.lanvitor.lib.task.TaskExecutor;

public class SpaceManagerPage extends BaseInflatedView implements
		ViewPager.OnPageChangeListener, View.OnClickListener, PageViewFactory, MessageListener {

	private CustomViewPager viewPager;

	private RadioButton pkgsRadio, packetRadio;

	private View indicator;

	private int tabWidth; // width/2
	private int indicatorOffset; // tab由于比较窄,偏移一定值

	private Resources resources;
	private PkgsPage pkgsPage;

	private PacketManagerPage packetPage;
	
	private View topBar;
	
	/**
	 * RelativeLayout
	 */
	private RelativeLayout tabLayout;
	
	/**
	 * 全选button
	 */
	private Button selectAllButton;
	/**
	 * Remembers the select-all visibility so it can be restored on returning to tab 0, because tab
	 * 1 hides the button.
	 */
	private int selectAllVisibility = View.INVISIBLE;

	public SpaceManagerPage(Context context) {
		super(context, R.layout.main_space_manager_page);
		this.eventBus.register(EventType.SPACE_MANAGER_PKGS_EDIT_MODE, this);
		this.eventBus.register(EventType.SPACE_MANAGER_PKGS_EDIT_ENABLED,
				this);
		this.resources = this.context2.getResources();
		initServices();
		initIndicator();
		initViewPager();
		initTabs();
	}

	/**
	 * 初始化标题栏
	 */
	private void initServices() {
		this.topBar = findViewById2(R.id.mTopBar);
		TextView tv = (TextView) findViewById2(R.id.tvHeaderBarTitle);
		tv.setText(R.string.sliding_menu_packet_manager);
		tv.setOnClickListener(this);
		findViewById2(R.id.btnHeaderBarBack).setOnClickListener(this);
		this.selectAllButton = (Button) findViewById2(R.id.btnSelectAll);
		this.selectAllButton.setOnClickListener(this);
		this.selectAllButton.setVisibility(View.INVISIBLE);
		this.selectAllButton.setEnabled(false);
		this.selectAllButton.setText(this.resources.getText(R.string.edit));
		this.tabLayout = (RelativeLayout)findViewById2(R.id.tabLayout);
	}

	private void initTabs() {
		this.pkgsRadio = (RadioButton) findViewById2(R.id.rbPkgsPage);
		this.pkgsRadio.setOnClickListener(this);
		this.packetRadio = (RadioButton) findViewById2(R.id.rbPacketManagerPage);
		this.packetRadio.setOnClickListener(this);
	}

	private void initViewPager() {
		this.viewPager = (CustomViewPager) findViewById2(R.id.viewPager);
		this.viewPager.setOnPageChangeListener(this);
		ViewPagerAdapter mAdapter = new ViewPagerAdapter(2, this);
		this.viewPager.setAdapter(mAdapter);
	}

	private void initIndicator() {
		this.indicator = findViewById2(R.id.topNavIndicator);
		// Example: a 1080px-wide screen with a 200px indicator gives tabWidth 540 and
		// indicatorOffset 170, which centres the indicator under the first tab.
		this.tabWidth = this.context2.getResources().getDisplayMetrics().widthPixels / 2;
		int indicatorWidth = this.context2.getResources().getDimensionPixelSize(
				R.dimen.nav_indicator_width_2_tab_item);
		ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) this.indicator
				.getLayoutParams();
		this.indicatorOffset = (this.tabWidth - indicatorWidth) / 2;
		lp.leftMargin = this.indicatorOffset;
	}

	@Override
	public void onRelease() {
		this.pkgsPage.onRelease();
		this.packetPage.onRelease();
	}

	@Override
	public void onHidden() {
		this.pkgsPage.onHidden();
		this.packetPage.onHidden();
	}

	@Override
	public boolean handleBackPressed() {
		if (this.viewPager.getCurrentItem() == 0) {
			// On tab 0, if pkgsPage.initServices() returns true, Back posts
			// STOP_SCANNING_EXTERNAL_STORAGE and is consumed. Otherwise Back leaves edit mode, or,
			// as a last step, posts SLIDING_MENU_REBOUND and returns false.
			if (this.pkgsPage.initServices()) {
				eventBus.postWithArg(EventType.STOP_SCANNING_EXTERNAL_STORAGE,
						true, 3);
			} else if (this.pkgsPage.isInEditMode()){
				this.pkgsPage.exitEditMode();
			} else {
				eventBus.postWithArg(EventType.SLIDING_MENU_REBOUND, null,
						3);
				return false;
			}
		} else {
			eventBus.postWithArg(EventType.SLIDING_MENU_REBOUND, null,
					3);
			return false;
		}
		return true;

	}

	@Override
	public void onPageScrolled(int position, float offset, int positionOffsetPixels) {
		ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) this.indicator
				.getLayoutParams();
		// The margin moves between tabs in proportion to the scroll offset. With the numbers
		// above, position 0 at offset 0.5 gives 170 + (200 + 340) * 0.5 = 440. Offset 1 gives 710,
		// which equals moveIndicator(1).
		lp.leftMargin = this.tabWidth * position + this.indicatorOffset
				+ ((int) ((this.indicator.getWidth() + this.indicatorOffset * 2) * offset));
		this.indicator.requestLayout();
	}

	@Override
	public void onPageSelected(int position) {
		// Leaving for tab 1 hides select-all and starts the packet scan.
		if (position == 1) {
			this.selectAllButton.setVisibility(View.GONE);
			this.app.getEventBus().post(EventType.START_SCANNING_PACKET, 3);
		} else if (position == 0) {
			this.selectAllButton.setVisibility(this.selectAllVisibility);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		// The radio buttons are synced only when scrolling settles.
		if (state == ViewPager.SCROLL_STATE_IDLE) {
			syncTabSelection();
		}
	}

	@Override
	public View createView(int position) {
		View view = null;
		switch (position) {
		case 0:
			view = this.pkgsPage.getRootView();
			break;
		case 1:
			view = this.packetPage.getRootView();
			break;
		}
		return view;
	}

	@Override
	public void onClick(View v) {		
		switch (v.getId()) {
		// 头部栏返回
		case R.id.btnHeaderBarBack:
			 // The return value of handleBackPressed is not used here.
			 handleBackPressed();
			break;
		case R.id.tvHeaderBarTitle:
			resetScroll();
			break;
		case R.id.btnSelectAll:
			if (this.viewPager.getCurrentItem() == 0) {
				this.pkgsPage.toggleEditMode();
			}
			break;
		case R.id.rbPkgsPage:
			this.viewPager.setCurrentItem(0);
			StatisticsManager.getInstance().addStat("tab_more`ccgl`azbgl`");
			break;
		case R.id.rbPacketManagerPage:
			this.viewPager.setCurrentItem(1);
			StatisticsManager.getInstance().addStat("tab_more`ccgl`sjbgl`");
			break;
		}

	}

	private void syncTabSelection() {
		switch (this.viewPager.getCurrentItem()) {
		case 0:
			if (!this.pkgsRadio.isChecked()) {
				this.pkgsRadio.setChecked(true);
			}
			break;
		case 1:
			if (!this.packetRadio.isChecked()) {
				this.packetRadio.setChecked(true);
			}
			break;
		}
	}

	@Override
	public void onLoadData(Object data) {
		if (pkgsPage == null) {
			pkgsPage = new PkgsPage(this.context2);
		}
		if (this.packetPage == null) {
			this.packetPage = new PacketManagerPage(this.context2);
		}
		this.pkgsPage.onLoadData(null);

		this.packetPage.onLoadData(null);

		// 根据参数展示不同的页面
		if (data != null && data instanceof String) {
			String url = (String) data;
			int tabIdx = AppUtils.getTabIndex(url);
			if (tabIdx > 0 && tabIdx < 2) {
				showTab(tabIdx);
			}
		}
	}

	/**
	 * Sets the pager, radio buttons and indicator together.
	 */
	public void showTab(int index) {
		this.viewPager.setCurrentItem(index);
		syncTabSelection();
		moveIndicator(index);
	}

	private void moveIndicator(int index) {
		ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) this.indicator
				.getLayoutParams();
		lp.leftMargin = this.tabWidth * index + this.indicatorOffset;
		this.indicator.requestLayout();
	}

	@Override
	public void handleMessage(Message2 msg) {
		// The pump delivers on a worker thread: views change on the UI thread.
		if (!TaskExecutor.onUiThread(this, msg)) {
			return;
		}
		switch (msg.what) {
		case SPACE_MANAGER_PKGS_EDIT_MODE:
			// These events act only while tab 0 is current. Entering edit mode locks swiping and
			// hides the tabs and top bar; leaving edit mode restores them.
			if (this.viewPager.getCurrentItem() == 0) {
				if ((Boolean) msg.obj) {
					this.viewPager.setForceDisableTouchScroll(true);
					this.tabLayout.setVisibility(View.GONE);
					this.topBar.setVisibility(View.GONE);
				} else {
					this.viewPager.setForceDisableTouchScroll(false);
					this.tabLayout.setVisibility(View.VISIBLE);
					this.topBar.setVisibility(View.VISIBLE);
				}
			}
			break;

		case SPACE_MANAGER_PKGS_EDIT_ENABLED:
			if (this.viewPager.getCurrentItem() == 0) {
				boolean isEditModeEnabled = (Boolean) msg.obj;
				if (isEditModeEnabled) {
					this.selectAllButton.setVisibility(View.VISIBLE);
					this.selectAllVisibility = View.VISIBLE;
				} else {
					this.selectAllButton.setVisibility(View.INVISIBLE);
					this.selectAllVisibility = View.INVISIBLE;
				}
				// The button is enabled exactly when it is shown.
				this.selectAllButton.setEnabled(isEditModeEnabled);
			}
			break;
		}
	}

	@Override
	public void resetScroll() {
		int index = this.viewPager.getCurrentItem();
		if (index == 0) {
			this.pkgsPage.resetScroll();
		} else if (index == 1) {
			this.packetPage.resetScroll();
		}
	}
}
