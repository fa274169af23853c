/*
 * Helpers for list item views: they fill title and content text, build size and download labels,
 * set follow and rank indicators, and switch between loading and network-error states. Sizes are
 * divided by 1024*1024 and shown with one decimal and an "M" suffix. The date helpers turn parse
 * failures into logged fallbacks rather than exceptions. Ad clicks are reported by building a JSON
 * object for AppUtils.switchToPage.
 */
package cn.lanvitor.biz.util;

import android.content.Context;
import android.content.res.Resources;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.lanvitor.R;
import cn.lanvitor.app.NineGameClientApplication;
import cn.lanvitor.biz.ad.DownloadItemViewHolder;
import cn.lanvitor.biz.ad.GameItem;
import cn.lanvitor.lib.json.JsonUtils;
import cn.lanvitor.model.pojo.AdGameData;
import cn.lanvitor.model.pojo.AdStatData;
import cn.lanvitor.model.pojo.DownloadRecord;
import cn.lanvitor.module.debug.Logger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class ViewUtil
{
	/**
	 * One formatter shared by every caller: each getDateFormat call re-applies the pattern, so a
	 * formatter obtained earlier follows the newest pattern.
	 */
	private static SimpleDateFormat dateFormat = new SimpleDateFormat();

	public static SimpleDateFormat getDateFormat(final String pattern) {
		dateFormat.applyPattern(pattern);
		return dateFormat;
	}

	/**
	 * 设置item中的头部信息
	 *
	 * @param view 父view
	 * @param title 头部标题
	 * @param content 内容显示
	 * @param btnText 头部右侧按钮显示文本内容
	 * @param rightClickListener 右侧按钮监听事件
	 */
	public static void setupTitleBar(View view, String title, SpannableStringBuilder content, String btnText, View.OnClickListener rightClickListener) {
		if(title != null && !"".equals(title)) {
			((TextView) view.findViewById(R.id.tvTitle)).setText(title);
		}
		setContentText(view, content);
		// Without a listener nothing is shown or hidden, and ivRight and tvMore keep their
		// visibility. The listener is attached to the whole view, not to ivRight.
		if(rightClickListener != null) {
			view.findViewById(R.id.ivRight).setVisibility(View.VISIBLE);
			view.setOnClickListener(rightClickListener);
			if(!TextUtils.isEmpty(btnText)) {
				TextView tvBtn = (TextView) view.findViewById(R.id.tvMore);
				tvBtn.setText(btnText);
				tvBtn.setVisibility(View.VISIBLE);
			}
		}
	}
	
	/**
	* 设置头部标题下面的文本内容
	*/
	public static void setContentText(View view, SpannableStringBuilder content) {
		// Null content leaves tvContent's text and visibility unchanged; this method never hides
		// the view.
		if(content != null && !"".equals(content)) {
			TextView textView = (TextView) view.findViewById(R.id.tvContent);
			textView.setText(content);
			textView.setVisibility(View.VISIBLE);
		}
	}

	public static String getAdDisplayName(final AdGameData data) {
		String displayName;
		if(data.simpleFlag == 0) {
			displayName = data.category;
		} else {
			displayName = data.operationStatus;
		}
		return displayName;
	}

	/** The panels call this from their load task, so the text is set on the UI thread. */
	public static void bindFileLengthSpan(Context context, final View view, final AdGameData data) {
		String adpId = data.adpId;
		if(adpId != null) {
			// split takes a regex, so "$" is escaped; trailing empty parts are dropped, so "abc$"
			// gives one part and falls to the raw-text branch.
			String[] arr = adpId.split("\\$");
			int len = arr == null ? 0 : arr.length;
			final int LEN = 2;
			SpannableStringBuilder content;
			// Exactly two parts are joined without a separator and only the first is coloured.
			// Example: "12.5M$RPG" becomes "12.5MRPG" with its first five characters in
			// recommend_file_length colour.
			if(len == LEN) {
				String fileLength = arr[0];
				String subCategory = arr[1];

				int length = fileLength.length();
				SpannableStringBuilder fileLengthColor = new SpannableStringBuilder(fileLength + subCategory);
				final int FLAG = Spannable.SPAN_EXCLUSIVE_EXCLUSIVE;
				ForegroundColorSpan fileLengthColorSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.recommend_file_length));
				fileLengthColor.setSpan(fileLengthColorSpan, 0, length, FLAG);
				content = fileLengthColor;
			} else {
				// Zero, one, or three or more parts: the whole adpId is shown uncoloured,
				// separators included.
				content = new SpannableStringBuilder(adpId);
			}
			final SpannableStringBuilder text = content;
			// Only the setContentText call is posted to TaskExecutor.runOnUiThread; the span is
			// built on the calling thread, and a null adpId posts nothing.
			cn.lanvitor.lib.task.TaskExecutor.runOnUiThread(new Runnable() {
				public void run() {
					ViewUtil.setContentText(view, text);
				}
			});
		}
	}

	public static String formatAdSizeLabel(AdGameData data) {
		String operationStatus = ViewUtil.getAdDisplayName(data);
		// Example: fileSize 5242880 gives 5.0, so a display name "RPG" yields "RPG|5.0M".
		double fileSize = data.fileSize / (1024d * 1024d);
		String formatSize = String.format("%.1f", fileSize);
		String builder = operationStatus + "|" + formatSize + "M";
		return builder;
	}

	public static String formatAdDownloadLabel(AdGameData data) {
		String sizeLabel = formatAdSizeLabel(data);
		String monthStat = NineGameClientApplication.getInstance().getResources().getString(R.string.month_download_stat);
		String mDownStatMonth = monthStat + data.downStatMonth;
		String builder = sizeLabel + "|" + mDownStatMonth;
		return builder;
	}

	public static String formatDownloadRecordLabel(GameItem item) {
		final DownloadRecord record = item.record;
		// errorMessage is the leading text, endTime is divided by 1024*1024 for the size, and
		// layoutType above 100 is passed to formatCount.
		String subCategory = record.errorMessage;
		double fileLength = record.endTime / (1024d * 1024d);
		String strFileLength = String.format("%.1f", fileLength);
		// Example: errorMessage "RPG", endTime 3145728 and layoutType 12345 give "RPG| 3.0M|
		// 周下载1万+". A zero quotient returns errorMessage alone; any non-zero one, even below 0.05,
		// appends "0.0M".
		if(item.layoutType > 100 && fileLength != 0) {
			String downloadTime = formatCount(item.layoutType);
			subCategory = subCategory + "|" + " " + strFileLength
					+ "M" + "|" + " 周下载" + downloadTime;
		} else {
			if(fileLength != 0) {
				subCategory = subCategory + "|" + " " + strFileLength + "M";
			}
		}
		return subCategory;
	}

	/**format 大于两位数的数字*/
	public static String formatCount(int count) {
		String builder = "";
		// Example: 12345 gives "1万+", 4567 gives "4500+", 150 gives "100+"; 100 or less, negatives
		// included, is returned as is.
		if(count >= 10000) {
			count = count / 10000;
			builder = count + "万+";
		} else if(count > 100) {
			count = count / 100;
			count = count * 100;
			builder = count + "+";
		} else {
			builder = "" + count;
		}
		return builder;
	}

	public static void sendAdStat(String page, int gameId, String gameName,
								  String mAdvertType, String control, AdStatData mAdStat) {
		JSONObject jsonObj = new JSONObject();
		// a1 is control alone when mAdvertType is null, otherwise mAdvertType + "_" + control; the
		// ad ids are added only with a non-null mAdStat.
		JsonUtils.put(jsonObj, "gameId", Integer.valueOf(gameId));
		JsonUtils.put(jsonObj, "gameName", (Object) gameName);
		if(mAdvertType == null){
			JsonUtils.put(jsonObj, "a1", (Object) control);
		} else {
			JsonUtils.put(jsonObj, "a1", (Object) (mAdvertType + "_" + control));
		}
		if (mAdStat != null) {
			JsonUtils.put(jsonObj, "ada1", (Object) mAdvertType);
			JsonUtils.put(jsonObj, "adpId", Integer.valueOf(mAdStat.adpId));
			JsonUtils.put(jsonObj, "admId", Integer.valueOf(mAdStat.admId));
		}
		AppUtils.switchToPage(page, jsonObj, (String) null);
	}

	/**
	 * 格式化日期格式
	 * @param date 传入的时间
	 * @param fromFormat 时间的原格式
	 * @param toFormat 需要转换的格式
	 * @return 转换格式后的时间
	 */
	public static String reformatDate(String date, String fromFormat, String toFormat) {
		// Any null argument returns date unchanged, and a parse or format failure is logged and
		// also returns the original string.
		if (null != date  && null != fromFormat && null != toFormat) {
			try {
				SimpleDateFormat sdf = new SimpleDateFormat(fromFormat);
				Date orignalValue = sdf.parse(date);

				SimpleDateFormat sdf2 = new SimpleDateFormat(toFormat);
				date = sdf2.format(orignalValue);
			} catch (Exception e) {
				Logger.error(e);
			}
		}
		return date;
	}

	/**
	 * 网络错误状态显示更新
	 *
	 * @param rootView 整体布局视图
	 * @param hasNetwork 是否有网络
	 * @param onClickListener 点击事件
	 */
	public static void showNetworkError(View rootView, boolean hasNetwork, View.OnClickListener onClickListener) {
		final int VISIBLE = View.VISIBLE, GONE = View.GONE;
		rootView.setVisibility(VISIBLE);
		// hasNetwork picks the pair: true uses the net icon with
		// more_packet_network_unavailable_notice_click, false uses load_err with
		// network_load_err_click.
		final int ICON = hasNetwork ? R.drawable.net : R.drawable.load_err;
		final int TEXT = hasNetwork ? R.string.more_packet_network_unavailable_notice_click : R.string.network_load_err_click;
		View llNetWorkUnavailableNotice = rootView.findViewById(R.id.llNetWorkUnavailableNotice);
		ImageView errorIcon = (ImageView) llNetWorkUnavailableNotice.findViewById(R.id.net_err_img);
		errorIcon.setBackgroundResource(ICON);
		TextView errorText = (TextView) llNetWorkUnavailableNotice.findViewById(R.id.net_err_text);
		errorText.setText(TEXT);
		rootView.setOnClickListener(onClickListener);
		rootView.findViewById(R.id.loadingView).setVisibility(GONE);
		llNetWorkUnavailableNotice.setVisibility(VISIBLE);
	}

	public static void toggleNetworkError(View rootView, boolean hasNetwork) {
		// rootView and loadingView both follow hasNetwork, VISIBLE when true and GONE when false;
		// the error notice is always hidden.
		final int visibility = hasNetwork ? View.VISIBLE : View.GONE;
		rootView.setVisibility(visibility);
		View llNetWorkUnavailableNotice = rootView.findViewById(R.id.llNetWorkUnavailableNotice);
		final int loadingVisibility = hasNetwork
				? View.VISIBLE
				: View.GONE;
		rootView.findViewById(R.id.loadingView).setVisibility(loadingVisibility);
		llNetWorkUnavailableNotice.setVisibility(View.GONE);
	}

	public static List createPlaceholderList(int count) {
		// Each entry is a GameItem built with null; count 0 gives an empty list, and a negative
		// count makes the ArrayList constructor throw IllegalArgumentException.
		List list = new ArrayList(count);
		for(int index = 0; index < count; ++index) {
			list.add(new GameItem(null));
		}
		return list;
	}

	public static boolean applyFollowState(int mOpenWay, int mOpenFlag, boolean mHasSubsribed,
										   DownloadItemViewHolder holder, Resources res) {
		String btnText = null;
		// Way 0: flag 1 shows followed, disabled, once subscribed, or follow, enabled, before; any
		// other flag shows will_open, disabled. Way 2 shows open, enabled. Other ways leave the
		// button untouched.
		switch (mOpenWay) {
			case 0:
				if (mOpenFlag == 1) {
					if (mHasSubsribed) {
						btnText = res.getString(R.string.followed);
						holder.primaryButton.setEnabled(false);
					} else {
						btnText = res.getString(R.string.follow);
						holder.primaryButton.setEnabled(true);
					}
				} else {
					btnText = res.getString(R.string.will_open);
					holder.primaryButton.setEnabled(false);
				}
				break;
			case 2:
				btnText = res.getString(R.string.open);
				holder.primaryButton.setEnabled(true);
				break;
			default:
				break;
		}

		boolean isUpdated;
		// Returns true only when a non-empty label was written; an empty resource string returns
		// false even though the enabled state has already changed.
		if (!TextUtils.isEmpty(btnText)) {
			holder.primaryButton.setText(btnText);
			isUpdated = true;
		} else {
			isUpdated = false;
		}
		return isUpdated;
	}

	public static int getRankIconRes(int rankChanged) {
		int iconId = R.drawable.icon_goup;
		if(rankChanged == 0) {
			iconId = R.drawable.icon_tie;
		} else if(rankChanged < 0) {
			iconId = R.drawable.icon_godown;
		}
		return iconId;
	}

	public static String formatTimeOrDefault(final String dateStr,
											 final String limitedDate,
											 final String defaultResult,
											 final String toFormat) {
		final String patternStr = "yyyy-MM-dd HH:mm:ss";
		String result;
		try {
			SimpleDateFormat sdf = new SimpleDateFormat(patternStr);
			// A dateStr not in yyyy-MM-dd HH:mm:ss form throws here, and the method then returns
			// an empty string.
			Date date = sdf.parse(dateStr);
			// An empty limitedDate compares against the current time; an unparseable one makes
			// compareDateStrings return -1, so defaultResult is returned.
			if(compareDateStrings(dateStr, limitedDate) < 0) {// 时间早于限定时间时返回默认值
				result = defaultResult;
			} else {
				String dateFormat = dateStr;
				if(!TextUtils.isEmpty(toFormat)) {
					SimpleDateFormat dateFormatter = new SimpleDateFormat(toFormat);
					dateFormat = dateFormatter.format(date);
				}
				result = dateFormat;
			}
		} catch (Exception e) {
			Logger.error(e);
			result = "";
		}
		return result;
	}

	/**比较两个时间的大小*/
	public static int compareDateStrings(final String dateStr1, final String dateStr2) {
		// Stays -1 when either string fails to parse, the same value as an earlier date; failures
		// are logged as warnings. An empty dateStr2 means the current time.
		int result = -1;
		try {
			final String DEFAULT_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
			SimpleDateFormat sdf = new SimpleDateFormat(DEFAULT_DATE_FORMAT);
			Date date1 = sdf.parse(dateStr1);
			Date date2 = TextUtils.isEmpty(dateStr2) ? new Date() : sdf.parse(dateStr2);
			result = date1.compareTo(date2);
		} catch (Exception e) {
			Logger.warn(e);
		}
		return result;
	}

	public static CharSequence buildRankText(boolean hasAwardUrl, GameItem item,
											 final int resView,
											 final int resNoLimitedTitle,
											 final String limitedTimeStr,
											 final Resources res,
											 final String toFormat) {
		String statusLabel = null;
		CharSequence retVal = null;
		if(hasAwardUrl) {
			// With an award URL the label is awardStatus or empty; without one it is
			// String.valueOf(item.status).
			statusLabel = TextUtils.isEmpty(item.awardStatus) ? "" : item.awardStatus;
		} else {
			statusLabel = String.valueOf(item.status);
		}
		String title;
		// The title is the resNoLimitedTitle string when dateTime is empty, otherwise
		// formatTimeOrDefault's result, with the resView string as its default.
		if(TextUtils.isEmpty(item.dateTime)) {
			title = res.getString(resNoLimitedTitle);
			retVal = title;
		} else {
			title = formatTimeOrDefault(item.dateTime, limitedTimeStr,
					res.getString(resView), toFormat);
			retVal = title;
		}

		// Example: title "Top" and label "3" give "Top 3" with the span covering 4 to 5, so only
		// the label takes mygame_menu_item colour; an empty label returns the plain title.
		if(!TextUtils.isEmpty(statusLabel)){
			String text = title + " " + statusLabel;
			final int color = res.getColor(R.color.mygame_menu_item);
			final int start = title.length() + 1;
			final int end = text.length();
			SpannableStringBuilder builder = new SpannableStringBuilder(text);
			retVal = builder;
			builder.setSpan(new ForegroundColorSpan(color), start, end,
					Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		}
		return retVal;
	}
}
