/*
 * Renders download rows for the game lists and turns taps on a row's buttons into download,
 * install, launch, follow and statistics calls. getView fills a recycled view holder from each
 * GameItem and its DownloadRecord, with mode choosing the panel and buttons, and tags each
 * clickable child with that holder. onClick reads the row position from that tag and picks its
 * action by matching the tapped button's text against the labels GameListAdapter loads. Following
 * runs through onFollowClick, FollowLoginCallback and the base followGame.
 */
package cn.lanvitor.biz.ad;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lanvitor.R;
import cn.lanvitor.app.NineGameClientApplication;
import cn.lanvitor.biz.account.AccountComponent;
import cn.lanvitor.biz.account.core.common.PromptParams;
import cn.lanvitor.biz.base.ui.ListViewItemButton;
import cn.lanvitor.biz.base.ui.RecyclingImageView;
import cn.lanvitor.biz.main.common.PanelViewUtils;
import cn.lanvitor.biz.stat.StatReporter;
import cn.lanvitor.biz.stat.StatisticsManager;
import cn.lanvitor.biz.util.ViewUtil;
import cn.lanvitor.lib.json.JsonUtils;
import cn.lanvitor.model.pojo.AdStatData;
import cn.lanvitor.model.pojo.DownloadRecord;
import cn.lanvitor.module.debug.Logger;
import cn.lanvitor.module.download.DownloadHelper;
import cn.lanvitor.module.download.DownloadUtils;
import cn.lanvitor.module.imagecache.BitmapLoader;
import cn.lanvitor.module.message.EventType;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class DownloadManagerAdapter extends GameListAdapter implements View.OnClickListener {

	/**
	 * 我的游戏页的下载管理
	 */
	public static int MODE_NORMAL = 0;

	/**
	 * 游戏推荐的下载管理 新的游戏
	 */
	public static int MODE_RECENT = 1;

	/**
	 * 搜索页的下载管理
	 */
	public static int MODE_SEARCH = 2;

	/**
	 * Backing list; the constructor and setItems replace the reference without copying, so the
	 * caller and this adapter share one list.
	 */
	private List items = new ArrayList();

	private LayoutInflater inflater;

	private Context context;

	/**
	 * Selects the branch getView renders and the statistics onClick attaches; compared against the
	 * three MODE constants.
	 */
	private int mode = MODE_NORMAL;

	/**
	 * Stat source sent with download, open and install statistics until setStatSource replaces it.
	 */
	private String statSource = "wdyx_qbyx_pp";

	private int itemLayoutRes;

	private String statExtra;

	private NineGameClientApplication app;

	public DownloadManagerAdapter(List items, Context cxt) {
		super(items, cxt);
		this.items = items;
		inflater = LayoutInflater.from(cxt);
		this.context = cxt;
		this.itemLayoutRes = R.layout.main_my_games_download_manager_listview_item;
		app = NineGameClientApplication.getInstance();
	}

	/**
	 * Null is stored as a new empty list so getCount never sees null. No change notification is
	 * sent, so the caller must call notifyDataSetChanged.
	 */
	public void setItems(List list) {
		if (list == null) {
			items = new ArrayList();
		} else {
			items = list;
		}
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	/**
	 * Null or empty input is stored as the empty string, which keeps the literal text null out of
	 * the concatenated stat line built for the open button.
	 */
	public void setStatSource(String source) {
		statSource = source;
		if (TextUtils.isEmpty(statSource)) {
			statSource = "";
		}
	}

	/**
	 * Inserts at index and refreshes the list. Any exception from the list, such as an index
	 * beyond its size, is logged and reported as false.
	 */
	public boolean insertItem(int index, GameItem item) {
		boolean flag = false;
		try {
			items.add(index, item);
			notifyDataSetChanged();
			flag = true;
		} catch (Exception e) {
			Logger.error(e);
		}
		return flag;
	}

	/**
	 * Removes the first element equal to item, which is matched by identity because GameItem does
	 * not override equals. The list refreshes only when something was removed.
	 */
	public boolean removeItem(GameItem item) {
		boolean flag = false;
		try {
			if (items.remove(item)) {
				notifyDataSetChanged();
				flag = true;
			}
		} catch (Exception e) {
			Logger.error(e);
		}
		return flag;
	}

	public void clearItems() {
		items.clear();
		notifyDataSetChanged();
	}

	public List getItemList() {
		return items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return position < items.size() ? items.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void setStatExtra(String statExtra) {
		this.statExtra = statExtra;
	}

	/**
	 * Reuses the holder stored as convertView's tag, so child lookups happen once per inflated
	 * row. Every visible part is then rebound from the item at position.
	 */
	public View getView(int position, View convertView, ViewGroup parent) {

		DownloadItemViewHolder holder;

		if (convertView == null) {
			holder = new DownloadItemViewHolder();
			convertView = inflater.inflate(itemLayoutRes, null);

			holder.noticeView = convertView.findViewById(R.id.item);
			holder.iconImage = (RecyclingImageView) holder.noticeView.findViewById(R.id.ivAppIcon);
			holder.checkView = holder.noticeView.findViewById(R.id.ivGiftIcon);
			holder.progressBar = (ProgressBar) holder.noticeView
					.findViewById(R.id.pbDownloadProgress);
			holder.actionLayout = (RelativeLayout) holder.noticeView.findViewById(R.id.nameLayout);
			holder.titleText = (TextView) holder.noticeView.findViewById(R.id.tvAppName);
			holder.wifiIcon = (RecyclingImageView) holder.noticeView.findViewById(R.id.ivStateIcon);
			holder.statusText = (TextView) holder.noticeView.findViewById(R.id.tvDownloadSpeed);
			holder.progressText = (TextView) holder.noticeView
					.findViewById(R.id.tvDownloadProgress);
			holder.primaryButton = (ListViewItemButton) holder.noticeView
					.findViewById(R.id.btnItemButton);
			// Listeners are attached once, at inflation. The adapter handles all three clickable
			// children and finds the row through the tags set at the end of this method.
			holder.primaryButton.setOnClickListener(this);
			holder.secondaryButton = (ListViewItemButton) holder.noticeView
					.findViewById(R.id.btnItemButtonInstall);
			holder.secondaryButton.setOnClickListener(this);
			holder.pauseView = convertView.findViewById(R.id.expandable);
			holder.pauseView.setOnClickListener(this);
			holder.resumeView = convertView.findViewById(R.id.emptyView);
			holder.noticeText = (TextView) holder.noticeView.findViewById(R.id.tvGameType);
			holder.errorText = (TextView) holder.noticeView.findViewById(R.id.tvRecommendContent);
			holder.badgeView = convertView.findViewById(R.id.divider);
			holder.divider = holder.noticeView.findViewById(R.id.listMark);

			holder.extraLayout = (LinearLayout) holder.noticeView
					.findViewById(R.id.search_download_content);
			holder.sizeText = (TextView) holder.noticeView.findViewById(R.id.search_download_appName);
			holder.speedText = (TextView) holder.noticeView.findViewById(R.id.search_download_appInfo);

			convertView.setTag(holder);
		} else {
			holder = (DownloadItemViewHolder) convertView.getTag();
		}

		GameItem item = (GameItem) getItem(position);
		DownloadRecord record = item.record;
		String picUrl = (record != null) ? record.iconUrl : null;
		BitmapLoader.displayIcon((View) holder.iconImage, picUrl, R.drawable.default_icon_9u);

		if (record != null) {
			// Progress codes 3 and 5 hide the bar and its text. Code 6 shows item.progress, other
			// codes with a positive endTime show JsonUtils.percent of startTime and endTime, and
			// the rest show zero.
			if ((record.progress == 3) || (record.progress == 5)) {
				holder.progressBar.setVisibility(View.GONE);
				holder.progressText.setVisibility(View.GONE);
			} else {
				holder.progressBar.setVisibility(View.VISIBLE);

				if (record.progress == 6) {
					holder.progressBar.setProgress(item.progress);
					holder.progressText.setText(item.progress + "%");
				} else if ((record.endTime > 0L)) {
					double progress = JsonUtils.percent(record.startTime, record.endTime);
					holder.progressBar.setProgress((int) progress);
					holder.progressText.setText(JsonUtils.formatPercent(progress));
				} else {
					holder.progressBar.setProgress(0);
					holder.progressText.setText("0%");
				}
			}

			holder.titleText.setText(record.savePath);

			// Normal mode always uses DownloadStateRenderer. Other modes first let
			// ViewUtil.applyFollowState set the row, and fall back to the renderer only when that
			// call returns false.
			if (mode == MODE_NORMAL
					|| !ViewUtil.applyFollowState(item.followState, record.errorCode, item.followed,
							holder, context.getResources())) {
				DownloadStateRenderer.getInstance(context).bindState(holder, item.record,
						item.extras, item.status, DownloadStateRenderer.MODE_DEFAULT);
			}
			// infoText is cached on the item and built only while empty, so later record changes
			// show only once it is cleared. With a positive endTime it also carries the formatted
			// size after a bar.
			if (TextUtils.isEmpty(item.infoText)) {
				if ((record.endTime > 0L)) {
					String sizeText = JsonUtils.formatSize(record.endTime);
					item.infoText = record.errorMessage + "  |  " + sizeText;
				} else {
					item.infoText = record.errorMessage;
				}
			}
			if (MODE_NORMAL == mode) {
				PanelViewUtils.applyPanelState(holder.noticeView, 0);
			} else if (MODE_RECENT == mode) {
				// These rows swap the primary button for the secondary one. Its label,
				// need_upgrade or open, is what onClick later matches to choose between upgrade
				// and launch.
				if (item.installed || item.followState == 2 || item.needUpgrade) {
					PanelViewUtils.applyPanelState(holder.noticeView, 1);
					holder.noticeText.setText(item.infoText);
					holder.errorText.setText(item.recommendText);
					holder.secondaryButton.setVisibility(View.VISIBLE);
					holder.primaryButton.setVisibility(View.GONE);
					if (item.needUpgrade) {
						holder.secondaryButton.setText(context.getResources().getText(
								R.string.need_upgrade));
					} else {
						holder.secondaryButton.setText(context.getResources().getText(R.string.open));
					}
				} else if (-1 == record.progress) {
					PanelViewUtils.applyPanelState(holder.noticeView, 1);
					holder.noticeText.setText(item.infoText);
					holder.errorText.setText(item.recommendText);
				} else {
					PanelViewUtils.applyPanelState(holder.noticeView, 0);
				}
				if (item.giftCount > 0) {
					holder.checkView.setVisibility(View.VISIBLE);
				} else {
					holder.checkView.setVisibility(View.GONE);
				}
				if (!item.hasBadge) {
					holder.titleText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
				} else {
					Drawable icon = context.getResources().getDrawable(R.drawable.icon_text_1);
					holder.titleText
							.setCompoundDrawablesWithIntrinsicBounds(null, null, icon, null);
				}
				holder.pauseView.setVisibility(View.GONE);
				holder.badgeView.setVisibility(View.GONE);
				holder.divider.setVisibility(View.GONE);
			} else if (MODE_SEARCH == mode) {
				if (item.installed) {
					PanelViewUtils.applyPanelState(holder.noticeView, 1);
					holder.titleText.setVisibility(View.VISIBLE);
					holder.secondaryButton.setVisibility(View.VISIBLE);
					holder.primaryButton.setVisibility(View.GONE);
					holder.secondaryButton.setText(context.getResources().getText(R.string.open));

				} else if (-1 == record.progress) {
					// 库内无下载
					PanelViewUtils.applyPanelState(holder.noticeView, 3);
					holder.titleText.setVisibility(View.GONE);
					// With a null md5 the row offers following instead of downloading. An already
					// followed game gets a disabled button labelled followed.
					if (item.record.md5 == null) {

						if (item.followed) {
							holder.primaryButton.setEnabled(false);
							holder.primaryButton.setText(context.getResources().getText(
									R.string.followed));
						} else {
							holder.primaryButton
									.setText(context.getResources().getText(R.string.follow));
						}
					} else {
						holder.primaryButton.setText(context.getResources().getText(
								R.string.download_text));
					}
				} else {
					PanelViewUtils.applyPanelState(holder.noticeView, 0);
					holder.titleText.setVisibility(View.VISIBLE);
				}

				// 搜索页
				holder.sizeText.setText(item.record.savePath);
				// Search rows repeat the name and a status label in their own content area and
				// hide the info and recommendation texts.
				holder.speedText.setText(ViewUtil.formatDownloadRecordLabel(item));

				holder.noticeText.setVisibility(View.GONE);
				holder.errorText.setVisibility(View.GONE);
				holder.pauseView.setVisibility(View.GONE);
			}

			holder.position = position;
			// Runs for every row with a record whatever the mode, so the delete trigger and
			// divider are hidden in normal mode too.
			holder.pauseView.setVisibility(View.GONE);
			holder.divider.setVisibility(View.GONE);
		}

		// Also reached for rows without a record, so each clickable child carries the holder with
		// the current position that onClick reads.
		holder.position = position;
		holder.primaryButton.setTag(holder);
		holder.secondaryButton.setTag(holder);
		holder.pauseView.setTag(holder);
		return convertView;
	}

	@Override
	public void onClick(View view) {

		int id = view.getId();

		// All three clickable children carry the holder as their tag. A null tag makes every
		// branch below do nothing.
		DownloadItemViewHolder holder = (DownloadItemViewHolder) view.getTag();

		JSONObject stat = null;

		switch (id) {
		case R.id.expandable:
			if (holder != null) {
				GameItem item = (GameItem) getItem(holder.position);
				if (item != null) {
					DownloadRecord record = item.record;
					if (record != null) {
						// Posts the record with argument 3 to the event bus; nothing is removed
						// from the list here.
						app.getEventBus().postWithArg(EventType.PROMPT_TO_ASK_DELETE_DOWNLOAD_RECORD,
								record, 3);
					}
				}
			}
			break;
		case R.id.btnItemButton:
			if (holder != null) {
				GameItem item = (GameItem) getItem(holder.position);
				if (item != null) {
					DownloadRecord record = item.record;
					if (record != null) {
						AdStatData adStatData = item.getAdStatData();
						// Every tap on the primary button reports a position stat first, whatever
						// its label. Row 2 with a statOffset of 10 reports 12, and a gameId of 0
						// is sent as null.
						StatReporter.sendStatWithPositions((JSONObject) null, statPage, statModule,
								(record.gameId == 0) ? null : String.valueOf(record.gameId), (String) null,
								String.valueOf(holder.position + statOffset));
						ListViewItemButton button = (ListViewItemButton) view;
						// The button's current text is the only key for which action follows.
						String text = button.getText().toString();
						if (text.equals(pauseText)) {
							DownloadHelper.startDownloadById(record.gameId, record.downloadUrl,
									true);
						} else if (text.equals(resumeText)) {
							DownloadUtils.installRecord(record);
						} else if (text.equals(retryText)) {
							// A retry on a record with progress 3 sends an install event only for
							// speed 400 or 401; any other progress runs installRecord. Every retry
							// then resumes the download.
							if (record.progress == 3) {
								if (record.speed == 400) {
									DownloadUtils.sendInstallEvent(record, statSource);
								} else if (record.speed == 401) {
									DownloadUtils.sendInstallEvent(record, statSource);
								}

							} else {
								DownloadUtils.installRecord(record);
							}
							DownloadHelper.resumeDownloadById(record.gameId, record.downloadUrl);
						} else if (text.equals(downloadText)) {
							// Recent mode attaches a two-element array to item.statJson: the
							// btn_down stat, then an ad_down stat when ad data exists (after
							// ad_click is reported), or null when it does not.
							if (MODE_RECENT == mode) {
								JSONObject statDownload = StatReporter.buildStatJson("btn_down",
										statSource, "" + record.gameId, "");
								if (null != adStatData) {
									JSONObject jsonObject = StatReporter.buildStatJson("ad_down",
											"sy", "" + record.gameId, null,
											String.valueOf(adStatData.admId),
											String.valueOf(adStatData.adpId));
									AdStatData.reportStat(adStatData, "ad_click");
									stat = jsonObject;
								}

								Object statArray = StatReporter.toJsonArray(new Object[] {
										statDownload, stat });
								StatReporter.setStatInfo(item.statJson, statArray);
							} else if (MODE_SEARCH == mode) {
								// Search mode attaches one btn_down stat, and only when ad data
								// exists. It uses the ad's source, and an empty game id when the
								// ad's gameId is 0.
								if(null!=adStatData){
									String gameId = "";
									if (adStatData.gameId != 0) {
										gameId = String.valueOf(adStatData.gameId);
									}  
									JSONObject statDownload =StatReporter.buildStatJson("btn_down",
											adStatData.source, gameId, statExtra);
									StatReporter.setStatInfo(item.statJson, statDownload);
									}
							}
							DownloadHelper.startDownload(item.statJson,
									true);
						} else if (text.equals(followText)) {
							followWithStat(item, adStatData, button);
						}
					}
				}
			}
			break;
		case R.id.btnItemButtonInstall:
			if (holder != null) {
				GameItem item = (GameItem) getItem(holder.position);
				if (item != null) {
					AdStatData adStatData = item.getAdStatData();
					ListViewItemButton button = (ListViewItemButton) view;
					String text = button.getText().toString();
					if (text.equals(openText)) {
						if (MODE_RECENT == mode) {
							String gid = "" + item.record.gameId;
							app.getEventBus().postWithArg(EventType.LAUNCH_APP, item.record.downloadUrl, 3);
							// The stat line joins btn_open, statSource, the game id and the
							// current local time as yyyyMMddHHmmss, separated by backticks.
							SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
							Date date = new Date(System.currentTimeMillis());
							String st = "btn_open`" + statSource + "`" + gid + "`"
									+ sdf.format(date);
							StatisticsManager.getInstance().addStat(st);
						} else if (MODE_SEARCH == mode) {
							app.getEventBus().postWithArg(EventType.LAUNCH_APP, item.record.downloadUrl, 3);
							if (null != adStatData) {
								// errorCode 1 reports btn_open and 2 reports btn_entergame; any
								// other code sends an empty stat name.
								String statName = "";
								if (item.record.errorCode == 1) {
									statName = "btn_open";
								} else if (item.record.errorCode == 2) {
									statName = "btn_entergame";
								}
								String gameId = "";
								if (adStatData.gameId != 0) {
									gameId = String.valueOf(adStatData.gameId);
								}
								StatReporter.sendStatWithObject((JSONObject) null, statName,
										statSource, gameId, statExtra);
							}
						}
					} else if (text.equals(needUpgradeText)) {
						// A missing record is reported as game id 0. The upgrade then runs through
						// startDownload with the btn_upgrade stat attached.
						int gameId = (item.record == null) ? 0 : item.record.gameId;
						JSONObject statDownload = StatReporter.buildStatJson("btn_upgrade",
								statSource, "" + gameId, "");
						Object statArray = StatReporter.toJsonArray(new Object[] { statDownload });
						StatReporter.setStatInfo(item.statJson, statArray);
						DownloadHelper.startDownload(item.statJson, true);
					} else {
						// Any other label on the secondary button is treated as install. Search
						// mode reports btn_install first when ad data exists.
						DownloadRecord record = item.record;
						if (record != null) {
							if (MODE_SEARCH == mode) {
								if (null != adStatData) {
									String gameId = "";
									if (adStatData.gameId != 0) {
										gameId = String.valueOf(adStatData.gameId);
									}
									StatReporter.sendStatWithObject((JSONObject) null, "btn_install",
											adStatData.source, gameId, statExtra);
								}
							}
							DownloadUtils.sendInstallEvent(record, statSource);
						}
					}
				}
			}
			break;
		}
	}

	/**
	 * Games without a positive id are ignored, leaving the button untouched. The search-mode
	 * booking stat is sent as soon as the follow starts, before its outcome is known.
	 */
	private void followWithStat(GameItem pos, AdStatData adStatData,
			final ListViewItemButton button) {
		if (pos.record.gameId > 0) {
			onFollowClick(pos, button);
			if (MODE_SEARCH == mode) {
				AdStatData.sendStat(adStatData, "btn_bookonlinegame", statExtra);
			}
		}
	}

	/**
	 * Disables the button and shows following first, so repeated taps cannot start a second
	 * request while the follow or login is pending. A logged-in user follows at once; otherwise a
	 * login prompt opens with FollowLoginCallback.
	 */
	@Override
	public void onFollowClick(final GameItem pos, final ListViewItemButton button) {
		button.setEnabled(false);
		button.setText(button.getContext().getResources().getString(R.string.following));
		if (AccountComponent.getInstance().isLogined()) {
			followGame(pos, button);
		} else {
			StatisticsManager.getInstance().addStat("btn_signindialog", "gz", "", "");
			PromptParams params = new PromptParams(1);
			params.setButtonText(button.getContext().getString(R.string.login));
			params.setHint(button.getContext().getString(R.string.follow_login_notice));
			params.setSubtitle("floatview");
			AccountComponent.getInstance().login(
					new FollowLoginCallback(this, params, pos, button));
		}
	}

	@Override
	public List getItems() {
		return getItemList();
	}
}
