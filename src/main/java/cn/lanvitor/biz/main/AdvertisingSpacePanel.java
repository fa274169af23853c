/*
 * Home-page panel that shows a single text-and-picture ad. load hands an AdvertisingSpaceLoader to
 * the background executor. showFirstAd takes the first entry of adItems, records a view stat for
 * it, and posts AdvertisingSpaceRefresh to the UI thread to draw it. A tap anywhere on the panel
 * opens that same first entry's url with ad statistics added and reports an ad_click.
 */
package cn.lanvitor.biz.main;

import android.content.Context;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import cn.lanvitor.R;
import cn.lanvitor.biz.base.b.MessageListener;
import cn.lanvitor.biz.base.ui.RecyclingImageView;
import cn.lanvitor.biz.main.common.BasePanelView;
import cn.lanvitor.biz.main.common.PanelType;
import cn.lanvitor.biz.stat.StatReporter;
import cn.lanvitor.biz.util.AppUtils;
import cn.lanvitor.lib.task.TaskExecutor;
import cn.lanvitor.model.pojo.AdStatData;
import cn.lanvitor.model.pojo.AdTextPicData;
import cn.lanvitor.module.message.Message2;

import java.util.ArrayList;

public class AdvertisingSpacePanel extends BasePanelView implements View.OnClickListener, MessageListener,
		cn.lanvitor.module.message.MessageListener {

	RecyclingImageView adImage;
	TextView adText;
	ArrayList adItems;

	public AdvertisingSpacePanel(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	private void initViews() {
		inflater.inflate(R.layout.home_page_advertising_space_panel, this);
		adImage = (RecyclingImageView) findViewById(R.id.advertising_image);
		adText = (TextView) findViewById(R.id.advertising_text);
		setOnClickListener(this);
	}

	@Override
	public boolean handleMessage(Message message) {
		return true;
	}

	final void showFirstAd() {
		// Load state 2 is set when there is at least one ad; state 5 is set when adItems is null
		// or empty.
		if (adItems != null && adItems.size() > 0) {
			setLoadState(2, true);
			AdTextPicData item = (AdTextPicData) adItems.get(0);
			// A null first entry keeps state 2, but nothing is drawn and no stat is recorded.
			if(item != null){
				addViewStat(this, item.stat);
				TaskExecutor.runOnUiThread(new AdvertisingSpaceRefresh(this, item));
			}
		} else {
			setLoadState(5, true);
		}
	}


	@Override
	public void handleMessage(Message2 msg) {

	}

	@Override
	public void onClick(View view) {
		// Only the first ad is used, matching what showFirstAd displays.
		if (adItems != null && adItems.size() > 0) {
			AdTextPicData item = (AdTextPicData) adItems.get(0);
			String url = item != null ? item.url : null;
			// A tap does nothing when there is no ad, the entry is null or its url is empty.
			if (!TextUtils.isEmpty(url)) {
				// 运营广告，上报点击事件,code=ad_click
				AdStatData.reportStat(item.stat, "ad_click");
				AppUtils.switchToPage(
						null,
						null,
						StatReporter.buildAdStatUrl(url, "sy", "qgltmllzq_all", item.stat));
			}
		}
	}

	@Override
	public void load(int state) {
		// The state argument is not used; every call starts a fresh loader on the executor.
		TaskExecutor.execute(new AdvertisingSpaceLoader(this));
	}

	@Override
	public void showAd(int position) {

	}

	@Override
	public void loadInitial() {

	}

	@Override
	public void recover(int scrollY) {

	}

	@Override
	public void refreshContent() {

	}

	@Override
	protected int getPanelPosition() {
		// The panel's slot is the ordinal of PANEL_ACTIVITY.
		return PanelType.PANEL_ACTIVITY.ordinal();
	}
}
