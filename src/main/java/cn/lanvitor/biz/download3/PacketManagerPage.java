/*
 * Page that lists data packet files on external storage, lets the user delete them, and shows a
 * count and total-size summary. A START_SCANNING_PACKET event starts one scan. Offline, cached
 * packets from PacketDao feed PacketScanTask. Online, the file names found in the configured
 * directories go out as a request whose result feeds LoadPacketsTask and SortPacketsTask. Deletion
 * runs from a row's button through confirmDelete, DeleteConfirmCallback, DeletePacketTask and
 * RemovePacketItemTask. packetItems, totalSize and adapter are shared by these worker and
 * UI-thread tasks, and LOCK guards some adds and removals.
 */
package cn.lanvitor.biz.download3;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.lanvitor.R;
import cn.lanvitor.api.http.HttpApi;
import cn.lanvitor.biz.base.ui.LoadingView;
import cn.lanvitor.biz.base.ui.MessageBoxDialog;
import cn.lanvitor.biz.base.ui.SpinningDialog;
import cn.lanvitor.biz.base.web.BaseInflatedView;
import cn.lanvitor.biz.util.AppUtils;
import cn.lanvitor.biz.util.NativeUtil;
import cn.lanvitor.lib.datadroid.requestmanager.Request;
import cn.lanvitor.lib.json.BitmapUtil;
import cn.lanvitor.lib.json.JsonUtils;
import cn.lanvitor.lib.network.NetworkState;
import cn.lanvitor.lib.network.NetworkUtils;
import cn.lanvitor.lib.task.TaskExecutor;
import cn.lanvitor.model.db.DaoFactory;
import cn.lanvitor.model.db.PacketDao;
import cn.lanvitor.model.pojo.Packet;
import cn.lanvitor.module.debug.Logger;
import cn.lanvitor.module.download.DownloadHelper;
import cn.lanvitor.module.message.EventType;
import cn.lanvitor.module.message.Message2;
import cn.lanvitor.module.message.MessageListener;
import cn.lanvitor.net.request.ApiRequests;

import java.io.File;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.client.methods.HttpPost;

/**
 * 数据包管理主页
 * 
 * 
 */
public class PacketManagerPage extends BaseInflatedView implements
		View.OnClickListener,
		cn.lanvitor.lib.datadroid.requestmanager.RequestListener, MessageListener {
	/**
	 * 数据包列表同步锁
	 */
	static final Object LOCK = new Object();

	ListView listView;

	View emptyNotice;

	private Button reloadButton;

	View networkUnavailableNotice;

	private List packets;

	/**
	 * Items shown in the list. The adapter holds this same list, and startScan replaces it with a
	 * new one on each scan.
	 */
	List packetItems;

	/**
	 * Null until a sort or refresh task attaches one; until then refreshTips counts 0 rows.
	 */
	PacketListAdapter adapter;

	/**
	 * 正在扫描资源列表标识
	 */
	private boolean scanStarted = false;

	/**
	 * Sum of packet sizes in bytes. The scan tasks add to it and onPacketDeleted subtracts each
	 * deleted packet's size.
	 */
	long totalSize = 0;

	private HttpPost scanRequest;

	/**
	 * Created lazily by showProgress and dismissed by RemovePacketItemTask or DeleteFailedTask.
	 */
	SpinningDialog progressDialog;

	PacketDao packetDao;

	/**
	 * Icon edge in pixels, used both to decode and to round icons.
	 */
	int iconSize;

	/**
	 * Created once by confirmDelete and reused; its listener is replaced on every delete.
	 */
	private MessageBoxDialog confirmDialog;
	
	private Resources resources;

	public PacketManagerPage(Context context) {
		super(context, R.layout.packet_manager_page);
		// Scanning does not start here; it waits for START_SCANNING_PACKET.
		eventBus.register(EventType.START_SCANNING_PACKET, this);
		eventBus.register(EventType.STOP_SCANNING_PACKET, this);
		initViews();
	}

	private void initViews() {
		packetDao = DaoFactory.getDao(PacketDao.class);
		resources = context2.getResources();
		/**
		 * 数据包列表
		 */
		listView = (ListView) findViewById2(R.id.lvDataPacket);

		/**
		 * 空视图
		 */
		emptyNotice = findViewById2(R.id.tvEmptyListNotice);

		/**
		 * 没有网络提示信息
		 */
		networkUnavailableNotice = findViewById2(R.id.llNetWorkUnavailableNotice);

		/**
		 * 重试按钮
		 */
		reloadButton = (Button) findViewById2(R.id.btnReload);
		reloadButton.setOnClickListener(this);

		iconSize = context2.getResources().getDimensionPixelSize(
				R.dimen.game_icon_width_height);

		scanningView = findViewById2(R.id.llScanning);
		loadingView = (LoadingView) findViewById2(R.id.loadingView);
		tipsText = (TextView) findViewById2(R.id.tvTips);
	}

	View scanningView;

	private LoadingView loadingView;

	private TextView tipsText;

	/**
	 * Starts with a new item list and the scanning tips, then picks the data source by network
	 * state. Offline, only the cached packets are used; otherwise the directories are scanned and
	 * sent as a request.
	 */
	private void startScan() {
		packetItems = new ArrayList();
		NetworkState networkState = NetworkUtils.getNetworkState();
		scanningView.setVisibility(View.VISIBLE);
		loadingView.setVisibility(View.VISIBLE);
		tipsText.setText(resources.getText(R.string.space_manager_scanning));
		packets = packetDao.getCachedPackets();
		// 如果没有网络直接从缓存中显示游戏数据
		if (networkState == NetworkState.UNAVAILABLE) {
			showPackets(packets);
		} else {
			scanPackets(packets);
		}
	}

	/**
	 * With cached packets, PacketScanTask checks their files on the executor. With none, the
	 * network-unavailable notice replaces the list.
	 */
	private void showPackets(List cachedPackets) {
		if (cachedPackets.size() > 0) {
			TaskExecutor.execute(new PacketScanTask(this, cachedPackets));
		} else {
			networkUnavailableNotice.setVisibility(View.VISIBLE);
			emptyNotice.setVisibility(View.GONE);
			listView.setVisibility(View.GONE);
			scanningView.setVisibility(View.GONE);

			refreshTips();
		}
	}

	/**
	 * Formats packet_tips_text with the adapter's row count and the formatted totalSize, then
	 * colours the first occurrence of the size text. The template must include the size: otherwise
	 * indexOf returns -1 and setSpan rejects the range.
	 */
	final void refreshTips() {
		loadingView.setVisibility(View.GONE);
		String text = context2.getString(R.string.packet_tips_text);
		int count = adapter == null ? 0 : adapter.getCount();
		String sizeStr = JsonUtils.formatSize(totalSize);
		text = String.format(text, count, sizeStr);
		int start = text.indexOf(sizeStr);

		SpannableStringBuilder b = new SpannableStringBuilder(text);
		b.setSpan(new ForegroundColorSpan(app.getResources().getColor(
				R.color.top_nav_tips_num_color)), start, start + sizeStr.length(),
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tipsText.setText(b);
	}

	/**
	 * 查询数据包信息
	 * 
	 * @param cachedPackets
	 */
	private void scanPackets(List cachedPackets) {
		// An empty name list means no packet files exist, so the empty notice is shown and no
		// request is sent.
		String fileNames = collectFileNames(context2.getResources()
				.getStringArray(R.array.packet_sdcard_files));

		if (fileNames == null || "".equals(fileNames)) {
			TaskExecutor.runOnUiThread(new EmptyNoticeTask(this));
		} else {
			Request request = ApiRequests.getDataPkgInfo(fileNames);
			app.getNetRequester().execute(request, this);
		}
	}

	/**
	 * 收集数据包文件名
	 * 
	 * @param dirs
	 */
	private String collectFileNames(String[] dirs) {
		StringBuilder sb = new StringBuilder();
		if (dirs.length > 0) {
			for (String folder : dirs) {
				File f = new File(DownloadHelper.onExternalStorage(folder));
				if (f.exists()) {
					String ps = f.getAbsolutePath();
					File[] files = f.listFiles();
					if (files == null) {
						continue;
					}
					for (File file : files) {
						sb.append(ps).append(":").append(file.getName())
								.append(";");
					}
				}
			}
		}
		return sb.toString();
	}

	/**
	 * 设备是否安装指定的应用
	 * 
	 * @param packageName
	 */
	boolean isPackageInstalled(String packageName) {
		PackageInfo packageInfo = null;
		try {
			packageInfo = context2.getPackageManager().getPackageInfo(
					packageName, 0);
		} catch (Exception e) {
			Logger.logException(e);
		}
		return packageInfo != null;
	}

	/**
	 * Builds an item whose icon comes only from the packet image directory. The last PacketItem
	 * argument is 1 when PacketDao has a record for the package, otherwise 0.
	 */
	void addPacketItem(Packet packet) {
		Bitmap backgroundBm = null;
		if (packet.iconUrl != null && !"".equals(packet.iconUrl)) {
			URI iconUrl = URI.create(packet.iconUrl);
			String path = iconUrl.getPath();
			// substring keeps the leading '/', so a URL path /img/a.png gives /a.png, which is
			// appended directly to the image directory.
			String packetImageFileName = path
					.substring(path.lastIndexOf('/'));
			String imagePath = AppUtils.getPacketImagesDir(context2)
					+ packetImageFileName;
			if (NativeUtil.fileExists(imagePath)) {
				backgroundBm = BitmapUtil.decodeSampledBitmapFromFileName(
						imagePath, iconSize, iconSize);
			}
		}

		if (packetDao.getPacket(packet.packageName) != null) {
			packetItems.add(new PacketItem(packet, backgroundBm, 0, 1));
		} else {
			packetItems.add(new PacketItem(packet, backgroundBm, 0, 0));
		}
	}

	/**
	 * Like addPacketItem, except a missing icon is first copied from the web image directory and
	 * otherwise downloaded from iconUrl. It does file and network work and is called from
	 * LoadPacketsTask on the executor.
	 */
	void addCachedPacketItem(Packet pk) {
		Bitmap backgroundBm = null;
		if (pk.iconUrl != null && !"".equals(pk.iconUrl)) {
			URI iconUrl = URI.create(pk.iconUrl);
			String path = iconUrl.getPath();
			String packetImageFileName = path
					.substring(path.lastIndexOf('/'));
			String imagePath = AppUtils.getPacketImagesDir(context2)
					+ packetImageFileName;
			if (NativeUtil.fileExists(imagePath)) {
				backgroundBm = BitmapUtil.decodeSampledBitmapFromFileName(
						imagePath, iconSize, iconSize);
			} else {
				String webImages = AppUtils.getWebImagesDir(context2)
						.getAbsolutePath()
						+ packetImageFileName;
				if (NativeUtil.fileExists(webImages)) {
					JsonUtils.copyFile(webImages, imagePath);
					backgroundBm = BitmapUtil.decodeSampledBitmapFromFileName(
							imagePath, iconSize, iconSize);
				} else {
					// A failed download leaves the bitmap null, and the adapter then draws the
					// default icon.
					if (HttpApi
							.downloadToFile(pk.iconUrl, new File(imagePath), null)) {
						backgroundBm = BitmapUtil
								.decodeSampledBitmapFromFileName(imagePath,
										iconSize, iconSize);
					}
				}

			}
		}

		if (packetDao.getPacket(pk.packageName) != null) {
			packetItems.add(new PacketItem(pk, backgroundBm, 0, 1));
		} else {
			packetItems.add(new PacketItem(pk, backgroundBm, 0, 0));
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnItemDelete:
			// The tag is the row position set by PacketListAdapter.
			confirmDelete(v.getTag());
			break;
		case R.id.btnReload:
			// Reload shows the scanning view, hides it again if still offline, and otherwise
			// rescans. This path does not check scanStarted.
			scanningView.setVisibility(View.VISIBLE);
			NetworkState state = NetworkUtils.getNetworkState();
			if (state == NetworkState.UNAVAILABLE) {
				scanningView.setVisibility(View.GONE);
				return;
			} else {
				startScan();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * Reuses one dialog created on first use, which requires context2 to be an Activity.
	 * Cancelling it posts STOP_SCANNING_PACKET through ScanCancelListener. Failures while showing
	 * are logged.
	 */
	void showProgress(String msg) {
		if (this.progressDialog == null) {
			this.progressDialog = new SpinningDialog((Activity) context2);
		}

		try {
			progressDialog.setMessage(msg);
			this.progressDialog
					.setOnCancelListener(new ScanCancelListener(this));
			this.progressDialog.show();
		} catch (Exception e) {
			Logger.logException(e);
		}
	}

	private void confirmDelete(Object tag) {
		if (confirmDialog == null) {
			this.confirmDialog = new MessageBoxDialog(context2);
		}
		this.confirmDialog.setTitle("删除数据包");
		this.confirmDialog.setFirstButtonText("取消");
		this.confirmDialog.setSecondButtonText("确定");
		PacketItem macItem = ((PacketItem) adapter.getItem(Integer
				.parseInt(tag.toString())));
		Packet packet = packetDao.getPacket(macItem.packet.packageName);
		// The stronger warning appears when the item's type is 1 or PacketDao has a record. The
		// record, possibly null, is passed to the callback.
		if (macItem.type == 1 || packet != null) {
			confirmDialog.setMessageHtml("删除数据包后游戏不能正常使用,确定删除?");
		} else {
			confirmDialog.setMessageHtml("确定删除" + macItem.packet.gameName
					+ "数据包?");
		}

		this.confirmDialog.setListener(new DeleteConfirmCallback(this, macItem,
				packet, tag));

		this.confirmDialog.showWithOptions(true, false);
	}

	/**
	 * A toast reports the freed space only for a positive size. totalSize is then lowered and the
	 * summary redrawn.
	 */
	void onPacketDeleted(long size) {
		if (size > 0) {
			app.showAnimationsToast("删除成功，已为您节省" + JsonUtils.formatSize(size) + "空间",
					null, Toast.LENGTH_SHORT, 0);
		}
		totalSize -= size;
		refreshTips();
	}

	@Override
	public void handleMessage(Message2 msg) {
		// The pump delivers on a worker thread: the scan starts with view changes, on the UI thread.
		if (!TaskExecutor.onUiThread(this, msg)) {
			return;
		}
		switch (msg.what) {
		case START_SCANNING_PACKET:
			// scanStarted lets only the first START event begin a scan; nothing in this class
			// clears it.
			if (!scanStarted) {
				scanStarted = true;
				startScan();
			}
			break;
		case STOP_SCANNING_PACKET:
			if (scanRequest != null) {
				scanRequest.abort();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onRequestFinished(Request request, Bundle result) {
		switch (request.getRequestType()) {
		// Only request type 2601 is handled. Its result is processed on the executor because
		// loading can decode, copy or download icons.
		case 2601:
			TaskExecutor.execute(new LoadPacketsTask(this, result));
			break;
		default:
			break;
		}
	}

	@Override
	public void onRequestError(Request request, Bundle progress, int tag,
			int errorType) {
		// No processing

	}

	@Override
	public void resetScroll() {
		super.resetScroll();
		this.listView.scrollTo(0, 0);
	}

}
