/*
 * Shows two usage rows, one for the SD card and one for memory, each with a text and a progress
 * bar. On creation it inflates its layout, looks up its views and fills them from the
 * application's size list, and updateSizes can be called again later with a new list. Each row has
 * a normal and a warning bar, and updateWarnBars picks which one is visible before any progress
 * value is written.
 */
package cn.lanvitor.biz.slidingmenu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lanvitor.R;
import cn.lanvitor.app.NineGameClientApplication;
import cn.lanvitor.lib.json.FileUtil;
import cn.lanvitor.module.message.Pair;

import java.util.List;

/**
 * 手机内存信息。
 */
public class SDcardInfo extends LinearLayout {

	private View contentView;
	private ProgressBar memoryNormalBar;
	private ProgressBar memoryWarnBar;//超过80%的时候显示
	private ProgressBar sdcardNormalBar;
	private ProgressBar sdcardWarnBar;//同上
	private RelativeLayout sdcardLayout;
	private RelativeLayout memoryLayout;
	private TextView sdcardSizeText;
	private TextView memorySizeText;
	/**
	 * These two point at whichever bar of each pair is currently shown; they start as the normal
	 * bars, and only updateWarnBars reassigns them.
	 */
	private ProgressBar sdcardBar;
	private ProgressBar memoryBar;

	public SDcardInfo(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	public SDcardInfo(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs);
		initViews(context);
	}

	private void initViews(Context context) {
		// Inflated without a parent and then added, so the layout becomes the one child of this
		// LinearLayout.
		this.contentView = LayoutInflater.from(context).inflate(
				R.layout.main_sdcard_info, null);
		addView(contentView);
		findViews();//控件化
		List sizes = NineGameClientApplication.getInstance().getSdcardSizes();
		updateSizes(sizes);
	}

	//控件化
	private void findViews() {
		sdcardLayout = (RelativeLayout) findViewById(R.id.rlSdcard);
		memoryLayout = (RelativeLayout) findViewById(R.id.rlMemory);

		memorySizeText = (TextView) findViewById(R.id.tvMemorySize);
		sdcardSizeText = (TextView) findViewById(R.id.tvSDCardSize);

		memoryNormalBar = (ProgressBar) findViewById(R.id.pbMemorySize);
		sdcardNormalBar = (ProgressBar) findViewById(R.id.pbSdcardSize);

		memoryWarnBar = (ProgressBar) findViewById(R.id.pbMemorySizeWarn);
		sdcardWarnBar = (ProgressBar) findViewById(R.id.pbSdcardSizeWarn);

		memoryBar = memoryNormalBar;
		sdcardBar = sdcardNormalBar;
	}

	//更新尺寸，判定数据列表有没有可用数据
	public void updateSizes(List sizes) {
		List formatedSize = FileUtil.formatSizes(sizes);//格式化展示
		// This must run before the progress is set below, because it may swap sdcardBar and
		// memoryBar to the warning bars. It takes the raw list because that list holds the Long
		// values the ratio needs.
		updateWarnBars(sizes);
		if (formatedSize != null && formatedSize.size() > 1) {//formatedSize里面包含有内存和卡的数据，所以要大于1
			// memory and sdcard 
			Pair sdcard = (Pair) formatedSize.get(0);//拿出来的是一个pair，一个文本，一个int
			Pair memory = (Pair) formatedSize.get(1);
			sdcardSizeText.setText((CharSequence) sdcard.first);
			sdcardBar.setProgress((Integer) sdcard.second);
			memorySizeText.setText((CharSequence) memory.first);
			memoryBar.setProgress((Integer) memory.second);
		} else if (formatedSize != null) {
			// only memory //没有sd卡，就只有内存可以展示
			sdcardLayout.setVisibility(View.GONE);
			Pair memory = (Pair) formatedSize.get(0);
			memorySizeText.setText((CharSequence) memory.first);
			memoryBar.setProgress((Integer) memory.second);
		}
		sdcardSizeText.setVisibility(View.VISIBLE);
	}

	//占用超过80%时换成警告进度条
	private void updateWarnBars(List sizes) {
		// With fewer than two entries nothing is switched, so each bar keeps its current choice.
		if (sizes != null && sizes.size() > 1) {
			Pair sdcard = (Pair) sizes.get(0);
			Pair memory = (Pair) sizes.get(1);

			if (memory != null) {
				// The card bar is only reconsidered when the two second values differ. Example:
				// 850 over 1000 gives 85, which is above 80, so the warning bar is shown; 500 over
				// 1000 gives 50, so the normal bar is shown.
				if (sdcard != null && !((Long) memory.second).equals(sdcard.second)) {
					double percent = (double) ((Long) sdcard.first)
							/ (Long) sdcard.second * 100;
					sdcardBar.setVisibility(View.GONE);
					if (percent > 80) {
						sdcardBar = sdcardWarnBar;
					} else {
						sdcardBar = sdcardNormalBar;
					}
					sdcardBar.setVisibility(View.VISIBLE);
				}
				double percent = (double) ((Long) memory.first)
						/ (Long) memory.second * 100;
				memoryBar.setVisibility(View.GONE);
				if (percent > 80) {
					memoryBar = memoryWarnBar;
				} else {
					memoryBar = memoryNormalBar;
				}
				memoryBar.setVisibility(View.VISIBLE);
			}

		}
	}

}
