/*
 * Sets up the app process and holds the app-wide state and services that other code reaches
 * through getInstance(). onCreate decides whether this is the main process. The main process opens
 * IPC to the back process, and when CONNECT_BACK_PROC_COMPLETE arrives the startup work is queued
 * on TaskExecutor. Other processes cancel alarms and start their own init task. finishInit then
 * waits for initDone, unpacks or upgrades the HTML templates under files/html, loads download
 * records and sizes the icon cache. Most persistent flags live in the "NineGameClient"
 * preferences, and network replies come back through onRequestFinished keyed by request type.
 */
package cn.lanvitor.app;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.Application;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.os.StrictMode;
import android.os.SystemClock;
import android.text.TextUtils;

import cn.lanvitor.R;
import cn.lanvitor.activity.MainActivity;
import cn.lanvitor.api.bridge.handlers.RequestLauncher;
import cn.lanvitor.biz.account.AccountComponent;
import cn.lanvitor.biz.account.AccountManager;
import cn.lanvitor.biz.account.common.AccountState;
import cn.lanvitor.biz.account.state.AccountGlobals;
import cn.lanvitor.biz.assistant.AssistantManager;
import cn.lanvitor.biz.base.browser.BrowserUrlResolver;
import cn.lanvitor.biz.base.prefs.SharedPreferencesWrapper;
import cn.lanvitor.biz.error.CrashReporter;
import cn.lanvitor.biz.error.NativeCrashLogger;
import cn.lanvitor.biz.install.InstallReceiverManager;
import cn.lanvitor.biz.install.InstalledGamesManager;
import cn.lanvitor.biz.install.PackageInstaller;
import cn.lanvitor.biz.pkgstate.InstalledPkgManager;
import cn.lanvitor.biz.pullup.PullUpManager;
import cn.lanvitor.biz.search.AdKeyword;
import cn.lanvitor.biz.splash.SplashManager;
import cn.lanvitor.biz.stat.PlayTimeTracker;
import cn.lanvitor.biz.stat.StatSender;
import cn.lanvitor.biz.stat.StatisticsManager;
import cn.lanvitor.biz.traffic.NetworkMonitor;
import cn.lanvitor.biz.util.AlarmCanceller;
import cn.lanvitor.biz.util.AppUtils;
import cn.lanvitor.biz.util.InstalledAppsCollector;
import cn.lanvitor.biz.util.NativeUtil;
import cn.lanvitor.biz.util.RootChecker;
import cn.lanvitor.lib.archive.GzipUtils;
import cn.lanvitor.lib.task.TaskExecutor;
import cn.lanvitor.lib.datadroid.requestmanager.Request;
import cn.lanvitor.lib.json.JsonUtils;
import cn.lanvitor.lib.network.NetworkState;
import cn.lanvitor.lib.network.NetworkUtils;
import cn.lanvitor.model.db.DaoFactory;
import cn.lanvitor.model.db.DownloadDao;
import cn.lanvitor.biz.base.ui.AnimationsToastInfo;
import cn.lanvitor.model.pojo.DownloadRecord;
import cn.lanvitor.model.pojo.NotifyCommand;
import cn.lanvitor.module.debug.Logger;
import cn.lanvitor.module.download.DownloadConfigReader;
import cn.lanvitor.module.download.DownloadHelper;
import cn.lanvitor.module.download.DownloadManager2;
import cn.lanvitor.module.imagecache.BitmapMemoryCache;
import cn.lanvitor.module.imagecache.CacheManager;
import cn.lanvitor.module.imagecache.MultiProcessKVCache;
import cn.lanvitor.module.ipc.BackProcMessenger;
import cn.lanvitor.module.ipc.ForeMessageHandler;
import cn.lanvitor.module.ipc.ForeProcMessenger;
import cn.lanvitor.module.message.EventType;
import cn.lanvitor.module.message.Message2;
import cn.lanvitor.module.message.MessageListener;
import cn.lanvitor.module.message.MessagePump;
import cn.lanvitor.module.message.Pair;
import cn.lanvitor.module.notify.NotifyDispatcher;
import cn.lanvitor.module.notify.NotifyHandler;
import cn.lanvitor.net.operation.HtmlTemplateHandler;
import cn.lanvitor.net.operation.RequestHelper;
import cn.lanvitor.net.operation.SplashUpdateOperation;
import cn.lanvitor.net.request.ApiRequests;
import cn.lanvitor.net.request.NineGameRequestManager;
import cn.lanvitor.system.service.DownloadService;
import cn.lanvitor.system.service.NotificationsPushService;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as listener for three sources: request results (onRequestFinished/onRequestError),
 * event-bus messages (handleMessage) and the four NotifyDispatcher codes (handle). Each of these
 * only works because onCreate or finishInit registers this instance.
 */
public class NineGameClientApplication extends Application implements
		cn.lanvitor.lib.datadroid.requestmanager.RequestListener, MessageListener, NotifyHandler {
	private SharedPreferences prefs = null;
	public static int versionCode;
	private MultiProcessKVCache settingStore;
	public static String buildInfo = "";
	/**
	 * Set first thing in onCreate, so every getInstance() call made during the rest of onCreate
	 * already sees this object.
	 */
	static NineGameClientApplication instance;
	private String htmlDir;
	private static final Object staticLock = new Object();
	private BitmapMemoryCache iconCache;
	CacheManager resourceLoader;
	private MessagePump eventBus;
	InstallReceiverManager configReader;
	/**
	 * onCreate appends the versionName in the main process, so each app version has its own
	 * "templates unpacked" flag. clearStaleTemplateKeys removes the flags of other versions.
	 */
	private String htmlTemplateKey = "pref_key_ever_unzipped_builtin_html_res_";
	/**
	 * Static caches shared by every caller in the process; 204800 is passed to the cache classes
	 * as their limit.
	 */
	private static android.support.v4.util.LruCache stringCache = new WeightedStringCache(204800);
	private static android.support.v4.util.LruCache bitmapCache = new SizeLimitedCache(204800);
	private BrowserUrlResolver urlMapper;
	CrashReporter crashReporter = null;
	private ForeProcMessenger ipcClient;
	/**
	 * Only read by finishInit's wait loop; it is set from outside this class.
	 */
	boolean initDone = false;
	final static Object initLock = new Object();

	private JSONObject strategiesClicked;

	private JSONObject giftClicked;

	private DownloadManager2 messageDispatcher;

	private NetworkMonitor sessionTracker;
	private PlayTimeTracker dataSyncer;
	private AssistantManager configLoader;
	private InstalledPkgManager requestCenter;
	private InstalledGamesManager configManager;
	AccountComponent accountService = null;
	private NotificationManager notificationManager;
	private PendingIntent downloadPendingIntent;
	private AccountManager accountManager;
	/**
	 * Set again by startSdcardCheck and cleared by resetAppState.
	 */
	boolean sdcardCheckStarted = true;
	private PackageInstaller upgradeChecker;
	private List sdcardSizes;
	/**
	 * Guards unpackBuiltinTemplates so it runs once until resetAppState sets it back to true.
	 */
	private boolean htmlUnpackPending = true;
	private boolean appReady;
	/**
	 * Only used as the monitor in postSdcardSizes, so that concurrent callers do not replace
	 * sdcardSizes while one list is being filled and posted.
	 */
	final Integer sdcardLock = 30000;
	private boolean inMainProcess = false;
	long lastLaunchTime = 0;
	private long recommendRequestTime = 0;
	/**
	 * Set to false by requestRecommendData and set back to true by the error path or by the tasks
	 * it starts; waitForStartTask spins on it.
	 */
	volatile boolean recommendDone = true;
	private int retryCount = 0;
	private String lastBuildTag = "";
	/**
	 * waitForStartTask polls this flag until another thread sets it.
	 */
	volatile boolean startTaskReady = false;
	private boolean appInForeground = false;
	private ArrayList searchKeywords = new ArrayList();

	@Override
	@TargetApi(9)
	public void onCreate() {
		// The order matters: instance is set before anything that calls getInstance(), and
		// eventBus is created before any register call below.
		super.onCreate();
		NineGameClientApplication.instance = this;
		inMainProcess = computeMainProcess();
		this.eventBus = new MessagePump();
		// init strict mode if possible
		if (Logger.isDebug() && Build.VERSION.SDK_INT >= 9) {
			StrictMode.VmPolicy.Builder vmPolicyBuilder = new StrictMode.VmPolicy.Builder();
			// API 9 Feature
			vmPolicyBuilder.detectLeakedSqlLiteObjects();
			// API 11 Feature
			if (Build.VERSION.SDK_INT >= 11) {
				vmPolicyBuilder.detectAll();
			}
			vmPolicyBuilder.penaltyLog();
			StrictMode.setVmPolicy(vmPolicyBuilder.build());
		}
		// Clears the system-wide default HTTP user agent for connections that read this property.
		System.setProperty("http.agent", "");
		// setup native crash logger
		try {
			// UnsatisfiedLinkError is caught so that a missing native library only loses native
			// crash logging; it does not stop start-up.
			NativeCrashLogger.setErrorDir(AppUtils.getJniCrashDir(this)
					.getAbsolutePath());
		} catch (UnsatisfiedLinkError e) {
			Logger.error(e);
		}

		inMainProcess = computeMainProcess();
		// The settings store is told which process it runs in, so reads and writes can differ
		// between the main and other processes.
		settingStore = new MultiProcessKVCache(inMainProcess);
		StatSender.start(this);

		// Version Name and Code
		initVersionInfo();
		NetworkUtils.init();
		this.requestCenter = new InstalledPkgManager(inMainProcess);
		accountManager = new AccountManager();
		// init account globals
		AccountGlobals.context = instance;
		// Only the main process gets accountService, htmlDir, the three event registrations and
		// ipcClient, so their getters return null in other processes. Only the other processes get
		// configManager.
		if (inMainProcess) {
			// main app stuff
			try {
				PackageInfo packageInfo = getPackageManager().getPackageInfo(
						getPackageName(), 0);
				// If getPackageInfo throws, the key stays as the bare prefix and the unpacked flag
				// is shared across versions.
				htmlTemplateKey += packageInfo.versionName;
			} catch (Exception e) {
				Logger.logException(e);
			}
			accountService = new AccountComponent();
			NineGameClientApplication app = NineGameClientApplication
					.getInstance();
			htmlDir = app.getFilesDir().getAbsolutePath() + "/html";
			this.eventBus.register(EventType.CONNECT_BACK_PROC_COMPLETE, this);
			this.eventBus.register(EventType.ACCOUNT_STATUS_CHANGE, this);
			this.eventBus.register(EventType.SYNC_FOLLOW_COMPLETE, this);
			// connect to back proc ASAP
			ipcClient = new ForeProcMessenger(new ForeMessageHandler());
			// Sends message 10001 to the back process; the reply is expected to arrive as
			// CONNECT_BACK_PROC_COMPLETE, which starts the IPC-dependent init in handleMessage.
			ipcClient.sendMessage(10001, null);
		} else {
			// cancel alarms
			AlarmCanceller.cancelNotificationAlarms(this);

			this.configManager = new InstalledGamesManager();
			// non-main application init
			this.postNonMainInit();
			//if uid且sid为空，重新取sid
			if(getInstance().getAccountManager().hasUcid() && TextUtils.isEmpty(getInstance().getAccountManager().getSid())) {
				// When a user id is stored but the session id is empty, request 10003 is fired
				// with no listener, so its result never reaches onRequestFinished here.
				getInstance().getNetRequester().execute(ApiRequests.getRequest10003(), null);
			}
		}
		this.crashReporter = new CrashReporter(this);
		// 注册为NotifyDispatcher的监听器
		NotifyDispatcher.getInstance().register(NotifyDispatcher.sy01Code,this);
		NotifyDispatcher.getInstance().register(NotifyDispatcher.sy05Code,this);
		NotifyDispatcher.getInstance().register(NotifyDispatcher.op02Code,this);
		NotifyDispatcher.getInstance().register(NotifyDispatcher.op03Code,this);
	}

	private void postIpcReadyWork() {
		// Runs DeferredCallTask on the worker pool; handleMessage calls this right after
		// postIpcSyncWork.
		TaskExecutor.execute(new DeferredCallTask(this));
	}

	private void initVersionInfo() {
		try {
			versionCode = getPackageManager().getPackageInfo(getPackageName(),
					0).versionCode;
			// buildInfo concatenates version name, build prefix, channel, build suffix and the
			// build string resource. If any step throws, versionCode or buildInfo keeps its
			// earlier value.
			buildInfo = InstalledAppsCollector.getVersionName(this)
					+ AppUtils.getBuildPrefix(this)
					+ AppUtils.getChannel(this)
					+ AppUtils.getBuildSuffix(this)
					+ getString(R.string.build); // 版本号+build号
		} catch (Exception e) {
			Logger.logException(e);
		}
	}

	public void finishInit() {
		// Busy-waits in 5 ms steps until another thread sets initDone, so this must not be called
		// on a thread that initDone's setter needs.
		while (!initDone) {
			SystemClock.sleep(5);
		}
		// The steps run under initLock in this order: templates must be unpacked before
		// BrowserUrlResolver reads conf/urlmapping.conf from htmlDir. waitForStartTask blocks
		// last, so appReady only becomes true after the start task or recommendation finishes.
		synchronized (NineGameClientApplication.initLock) {
			// unzip builtin templates after the IPC complete
			this.unpackBuiltinTemplates();
			this.urlMapper = new BrowserUrlResolver(this, htmlDir
					+ "/conf/urlmapping.conf");
			// init model list
			this.reloadModelCaches();
			this.eventBus.register(EventType.DOWNLOADED_SERVICE_KILLED, this);
			// in the same thread as unzipping templates
			this.initIconCache();
			this.startSdcardCheck();
			this.waitForStartTask();
		}
		this.appReady = true;
	}

	private void postNonMainInit() {
		TaskExecutor.execute(new AppInitTask(this));
	}

	private void postIpcSyncWork() {
		TaskExecutor.execute(new StartupTask(this));
	}

	/**
	 * For each stored download, progress read from the download's config data replaces the first
	 * two numbers in the database. The record's own progress and speed are written back unchanged,
	 * and records with no readable info are skipped.
	 */
	final void restoreDownloadRecords() {
		DownloadDao dao = DaoFactory
				.getDao(DownloadDao.class);
		Map dbRecords = dao.loadRecords();
		for (DownloadRecord r : (Collection<DownloadRecord>) dbRecords.values()) {
			long[] progress = DownloadConfigReader.readDownloadInfo(
					this, r);
			if (progress != null) {
				dao.updateRecord(r.gameId, r.downloadUrl, progress[0],
						progress[1], r.progress, r.speed);
			}
		}
	}

	private void initIconCache() {
		// The cache gets one eighth of the maximum heap; a 64 MB heap gives a cache of 8 MB
		// (8388608 bytes).
		int maxMemory = (int) Runtime.getRuntime().maxMemory();
		int cacheSize = maxMemory / 8;
		this.iconCache = new BitmapMemoryCache(cacheSize);
		Logger.debug("%s max cache size in bytes for caching icons: %d",
				"App#", cacheSize);
	}

	/**
	 * The first run only stores the version name. After that the names are compared part by
	 * part, numerically where both parts are numbers. Only a name ordering after the stored one is stored,
	 * counted as an upgrade and followed by an init upload. A lower name leaves the stored value
	 * unchanged.
	 */
	final void checkSelfUpgrade() {
		String curVersion = InstalledAppsCollector.getVersionName(this);
		String oldVersion = this.getPrefs()
				.getString(
						"prefs_key_cur_version_name",
						null);
		if (oldVersion == null) {
			this.getPrefs()
					.edit()
					.putString(
							"prefs_key_cur_version_name",
							curVersion).commit();
		} else {
			if (compareVersionNames(curVersion, oldVersion) > 0) {
				this.getPrefs()
						.edit()
						.putString(
								"prefs_key_cur_version_name",
								curVersion).commit();
				StringBuilder builder = new StringBuilder();
				builder.append("selfupgradesuccess`")
						.append(oldVersion).append("`").append(curVersion).append("`");
				StatisticsManager.getInstance().addStat(builder.toString());
				this.uploadInitData();
			}
		}
	}

	/**
	 * Compares dot-separated parts left to right and pads the shorter name with "0". "1.10"
	 * against "1.9" gives 1 because 10 > 9, and "2.0" against "2" gives 0. A part that is not a
	 * number makes that pair compare as strings, so "1.a" against "1.b" gives a negative value.
	 */
	private static int compareVersionNames(String a, String b) {
		String[] pa = a.split("\\.");
		String[] pb = b.split("\\.");
		for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
			String sa = i < pa.length ? pa[i] : "0";
			String sb = i < pb.length ? pb[i] : "0";
			int c;
			try {
				int na = Integer.parseInt(sa);
				int nb = Integer.parseInt(sb);
				c = na < nb ? -1 : (na == nb ? 0 : 1);
			} catch (NumberFormatException e) {
				c = sa.compareTo(sb);
			}
			if (c != 0) {
				return c;
			}
		}
		return 0;
	}

	public MultiProcessKVCache getSettingStore() {
		return this.settingStore;
	}

	public BitmapMemoryCache getIconCache() {
		return this.iconCache;
	}

	public NotificationManager getNotificationManager() {
		if (this.notificationManager == null) {
			this.notificationManager = (NotificationManager) this
					.getSystemService(Context.NOTIFICATION_SERVICE);
		}
		return this.notificationManager;
	}

	public PendingIntent getDownloadPendingIntent() {
		// Built once and reused. FLAG_UPDATE_CURRENT makes the system update the extras of an
		// existing matching PendingIntent. The "request" extra tells MainActivity which page to
		// open.
		if (this.downloadPendingIntent == null) {
			Intent intentNotification = new Intent(this, MainActivity.class);
			intentNotification.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intentNotification.putExtra("request",
					"request_jump_to_my_games_download_page");
			intentNotification.setType("helloworld");
			this.downloadPendingIntent = PendingIntent.getActivity(this, 0,
					intentNotification, PendingIntent.FLAG_UPDATE_CURRENT);
		}
		return this.downloadPendingIntent;
	}

	final void reportRootState() {
		// Runs the root check only once per preferences store: after the first stat ("root`1``" or
		// "root`0``") the flag stops further checks.
		boolean reordedRootState = this.getPrefs()
				.getBoolean("pref_key_checked_root_state",
						false);
		if (!reordedRootState) {
			if (RootChecker.isRooted()) {
				StatisticsManager.getInstance()
						.addStat("root`1``");
			} else {
				StatisticsManager.getInstance()
						.addStat("root`0``");
			}
			this.getPrefs()
					.edit()
					.putBoolean("pref_key_checked_root_state",
							true).commit();
		}
	}

	public InstalledPkgManager getRequestCenter() {
		return this.requestCenter;
	}

	public InstalledGamesManager getConfigManager() {
		return this.configManager;
	}

	/**
	 * The three ensure methods each create and start their worker once per application object;
	 * later calls do nothing while the field is set.
	 */
	final void ensureSessionTracker() {
		if (this.sessionTracker == null) {
			this.sessionTracker = new NetworkMonitor();
			this.sessionTracker.start();
		}
	}

	final void ensureDataSyncer() {
		if (this.dataSyncer == null) {
			this.dataSyncer = new PlayTimeTracker();
			this.dataSyncer.start();
		}
	}

	final void ensureConfigLoader() {
		if (this.configLoader == null) {
			this.configLoader = new AssistantManager();
			this.configLoader.start();
		}
	}

	void startCrashReporter(CrashReporter r) {
		r.start();
	}

	private void clearStaleTemplateKeys() {
		SharedPreferences prefs = this.getPrefs();
		Map<String, ?> preferences = prefs.getAll();
		String prefix = "pref_key_ever_unzipped_builtin_html_res_";
		// Removes every unpacked-flag key except the one for the current version, and commits each
		// removal on its own.
		for (String key : preferences.keySet()) {
			if (key.startsWith(prefix) && !key.equals(htmlTemplateKey)) {
				prefs.edit().remove(key).commit();
			}
		}
	}

	/**
	 * First unpack for this version: the bundled html.zip is swapped into htmlDir, the flag is set
	 * and the installed version is saved. If that throws, the flag stays unset and the method
	 * falls through to the version comparison below. Otherwise the bundled, downloaded and
	 * installed versions are compared. With bundled 5, latest 7 and installed 6, the downloaded
	 * zip is installed and then deleted. With bundled 8, latest 7 and installed 6, the bundled one
	 * wins.
	 */
	final void unpackBuiltinTemplates() {
		if (htmlUnpackPending) {
			htmlUnpackPending = false;
			this.clearStaleTemplateKeys();
			if (!this.getPrefs().getBoolean(htmlTemplateKey, false)) {
				try {
					// The editor is taken before extraction, but the flag is only committed after
					// installTemplateStream returns without throwing.
					SharedPreferences.Editor editor = this.getPrefs().edit();
					installTemplateStream(instance.getAssets().open("html.zip"),
							new File(htmlDir));
					editor.putBoolean(htmlTemplateKey, true).commit();
					// 记录安装到本地之后的版本号
					AppUtils.saveTemplateVersion(String.valueOf(readInstalledTemplateVersion()));
					return;
				} catch (Exception e) {
					Logger.logError(e);
				}
			}
			// 一.读取本地文件
			int localTemplateVer = 0;
			// Errors reading the bundled version are ignored and leave it at 0, so the bundled
			// archive then never wins the comparison.
			try {
				localTemplateVer = this
						.readTemplateVersion(instance.getAssets().open("html.zip"));
			} catch (Exception e) {
			}
			// 二.读取latest文件
			int latestTemplateVer = 0;
			File latestTemplate = new File(this.getFilesDir()
					+ "/.latest_template.zip");
			if (latestTemplate.exists()) {
				try {
					latestTemplateVer = this
							.readTemplateVersion(new FileInputStream(latestTemplate));
				} catch (Exception e) {
					Logger.logException(e);
				}
			}
			// 三.读取已安装html version文件
			int installedTemplateVer = this.readInstalledTemplateVersion();
			// 四.比较并决定是否需要覆盖安装
			try {
				// The bundled archive must beat both the downloaded and the installed version;
				// ties never trigger an install.
				if ((localTemplateVer > latestTemplateVer) && (localTemplateVer > installedTemplateVer)) {
					File htmlDirRs = new File(htmlDir);
					// An installed version of 0 means html/version is missing or unreadable. Then
					// the archive is extracted straight into htmlDir, without the temp-and-swap
					// step.
					if (installedTemplateVer > 0){
						installTemplateStream(
								instance.getAssets().open("html.zip"),
								htmlDirRs);
					}else {
						writeTemplateStream(
								instance.getAssets().open("html.zip"),
								new File(htmlDir));
					}
					// 记录安装到本地之后的版本号
					AppUtils.saveTemplateVersion(String.valueOf(localTemplateVer));
					// Each successful template change is followed by a new init upload, the same
					// as a self-upgrade.
					this.uploadInitData();
				} else if (latestTemplateVer > installedTemplateVer) {
					File htmlDirRs = new File(htmlDir);
					if (installedTemplateVer > 0){
						installTemplateStream(
								instance.openFileInput(".latest_template.zip"),
								htmlDirRs);
					}else{
						writeTemplateStream(
								instance.openFileInput(".latest_template.zip"),
								new File(htmlDir));
					}
					File latestTemplateRsFile = new File(this.getFilesDir(),
							".latest_template.zip");
					// delete latest template
					latestTemplateRsFile.delete();
					// 记录安装到本地之后的版本号
					AppUtils.saveTemplateVersion(String.valueOf(latestTemplateVer));
					this.uploadInitData();
				}
			} catch (Exception e) {
				Logger.logException(e);
			}
		}
	}

	/**
	 * Returns 0 when files/html/version is missing or cannot be parsed; callers treat 0 as
	 * "nothing installed".
	 */
	private int readInstalledTemplateVersion() {
		// Display html version
		int installedTemplateVer = 0;
		InputStream verInput = null;
		try {
			File verFile = new File(this.getFilesDir(), "html/version");
			if (verFile.exists()) {
				verInput = new FileInputStream(verFile);
				installedTemplateVer = JsonUtils.readInt(verInput);
			}
		} catch (Exception e) {
			Logger.logException(e);
		}finally{
			JsonUtils.closeQuietly(verInput);
		}
		return installedTemplateVer;
	}

	/**
	 * The archive is first extracted into files/tmp_template. The old target is then renamed aside
	 * and deleted on a worker thread, and the extracted tree is renamed into place. This way the
	 * old target directory is never overwritten file by file during extraction.
	 */
	private void installTemplateStream(InputStream tplInStream,
			File targetDir) throws IOException {
		// 1.写入Files/tmp_template
		File tmpTemplate = new File(NineGameClientApplication.instance
				.getFilesDir(), "tmp_template");
		writeTemplateStream(tplInStream, tmpTemplate);
		// 2.老包重命名为*.to_be_deleted
		File htmlFileBak = new File(targetDir.getAbsolutePath()
				+ ".to_be_deleted");
		if (targetDir.exists()) {
			targetDir.renameTo(htmlFileBak);
			TaskExecutor.execute(new FileDeleteTask(this, htmlFileBak));
		}
		// 3.新安装包重命名Files/html
		tmpTemplate.renameTo(targetDir);
	}

	//写到Files 临时目琅
	private void writeTemplateStream(InputStream tplInStream,
			File targetDir) throws IOException {
		BufferedInputStream bis = new BufferedInputStream(tplInStream);
		try {
			// mark(2) lets the two-byte peek be undone by reset(), so the extractor still receives
			// the stream from its first byte.
			bis.mark(2);
			int magicNum0 = bis.read() & 0xFF;
			int magicNum1 = bis.read() & 0xFF;
			bis.reset(); // restore stream position
			// Check if is a gzip or not ...
			if (magicNum0 == 0x1f && magicNum1 == 0x8b) {
				GzipUtils.extract(bis, targetDir);
			} else {
				JsonUtils.unzip(bis, targetDir);
			}
		} finally {
			// Closes the caller's stream even when extraction throws, so callers pass in freshly
			// opened streams and do not close them.
			tplInStream.close();
		}
	}

	/**
	 * Uses the same two-byte gzip check as writeTemplateStream, then reads the integer in the
	 * archive's "version" entry; both readers return 0 when that entry is absent.
	 */
	private int readTemplateVersion(InputStream tplInStream)
			throws IOException {
		int verInteger = 0;
		BufferedInputStream bis = new BufferedInputStream(tplInStream);
		bis.mark(2);
		int magicNum0 = bis.read() & 0xFF;
		int magicNum1 = bis.read() & 0xFF;
		bis.reset(); // restore stream position
		// Check if is a gzip or not ...
		if (magicNum0 == 0x1f && magicNum1 == 0x8b) {
			verInteger = readVersionFromGzip(bis);
		} else {
			verInteger = readVersionFromZip(bis);
		}
		return verInteger;
	}

	private int readVersionFromGzip(InputStream inStream) {
		// A one-element array lets the IntResultReader callback write the value back. If the
		// callback never writes, or the read throws, the result is 0.
		int[] verRs = new int[1];
		try {
			GzipUtils.readEntry(inStream,
					"version",
					new IntResultReader(this, verRs));
		} catch (Exception e) {
			Logger.logError(e);
		}
		return verRs[0];
	}

	private int readVersionFromZip(InputStream inStream) {
		int version = 0;
		ZipInputStream zis = null;
		try {
			zis = new ZipInputStream(inStream);
			ZipEntry entry = null;
			// Stops at the first entry named exactly "version"; an archive without it yields 0.
			// Closing zis in finally also closes the stream passed in.
			while ((entry = zis.getNextEntry()) != null) {
				if("version".equals(entry.getName())){
					version = JsonUtils.readInt(zis);
					zis.closeEntry();
					break;
				}
				zis.closeEntry();
			}
		} catch (IOException e) {
			Logger.logError(e);
			version = 0;
		}finally{
			JsonUtils.closeQuietly(zis);
		}
		return version;
	}

	private void reloadModelCaches() {
		DownloadDao downloadDao = DaoFactory.getDao(DownloadDao.class);
		// When DownloadHelper.shouldReset() says so, unfinished downloads are paused, error states
		// are reset and missing files are marked before the records are loaded.
		if (DownloadHelper.shouldReset()) {
			downloadDao.pauseUnfinished();
			downloadDao.resetErrorStates();
			downloadDao.markMissingFiles();
		}
		downloadDao.loadRecords();
	}

	final void cleanOldCacheFiles() {
		// Delete all not recently accessed files ...
		try {
			// Times are compared in seconds, so 259200 is three days. A file last read at now
			// minus 259201 seconds is deleted. If the directory cannot be listed, list() returns
			// null, and the exception that follows is caught and logged.
			long nowTime = System.currentTimeMillis() / 1000L;
			File imageDir = AppUtils
					.getWebImagesDir(instance);
			String filePath = imageDir.getAbsolutePath();
			String[] subFiles = imageDir.list();
			for(int i=0;i<subFiles.length;i++){
				long lasTime = NativeUtil.lastAccessTime(filePath+"/"+subFiles[i]);
				if(lasTime + 259200L < nowTime) {
					File file = new File(imageDir,subFiles[i]);
					file.delete();
				}
			}
		} catch (Exception e) {
			Logger.logException(e);
		}
	}

	private void checkSplashUpdate(boolean force) {
		long checkTime = this.getPrefs().getLong(
				"pref_splahs_update_last_check_time", 0);
		// Without force, the request is only sent while the last-check time is still 0. The notify
		// command op02 passes true to bypass that.
		if (force || checkTime == 0) {
			instance.getNetRequester().execute(
					ApiRequests.getSplashUpdate(JsonUtils.getDeviceInfo(this)), this);
		}
	}

	private void requestStartupConfig() {
		instance.getNetRequester().execute(
				ApiRequests.getCombinedBatch2102(), this);
	}

	private void checkTemplateUpdate(boolean force) {
		long checkTime = this.getPrefs().getLong(
				"pref_template_update_last_check_time", 0);
		// The upgrade request is only sent when files/html/version exists, and it carries the
		// installed version so the server can compare.
		if (checkTime == 0 || force) {
			InputStream tempStream = null;
			try {
				String verFileRs = instance.getFilesDir().getAbsolutePath() + "/html/version";
				int version = 0;
				if(NativeUtil.fileExists(verFileRs)){
					tempStream = new FileInputStream(verFileRs);
					version = readTemplateVersionFile(tempStream);
					Logger.debug("downloadHtmlTemplates");
					instance.getNetRequester().execute(
							ApiRequests.getUpgradeTemplates(version+""), this);
				}
			}catch(Exception ex){
				Logger.logException(ex);
			}finally {
				JsonUtils.closeQuietly(tempStream);
			}
		}
	}

	private int readTemplateVersionFile(InputStream tplInStream) {
		int verInteger = 0;
		try {
			byte[] verBytes = new byte[8];
			// Reads at most 8 bytes in one call and stops at the first CR or LF, so "12\n" gives
			// 12. An empty file (read returns -1) or non-digits make parseInt throw, and the
			// result is 0.
			int bsize = tplInStream.read(verBytes);
			StringBuilder verStr = new StringBuilder();
			for (int i = 0; i < bsize; i++) {
				if (verBytes[i] == 0x0A || verBytes[i] == 0x0D) {
					break;
				}
				verStr.append((char) verBytes[i]);
			}
			verInteger = Integer.parseInt(verStr.toString());
		} catch (Exception e) {
			Logger.logException(e);
		}
		return verInteger;
	}

	final void scheduleDelayedTask() {
		// Makes sure the UUID and its first-run stats exist before DeviceSpecTask runs two seconds
		// later.
		this.getOrCreateUuid();
		TaskExecutor.executeDelayed(2000L, new DeviceSpecTask(this));
	}

	final void uploadInitData() {
		RequestHelper.clearClient();
		// Sends the IMSI, the build string and pref_key_upload_init_state. That state defaults to
		// 1 and is set to 0 when a request of type 8002 finishes, so later uploads send 0.
		instance.getNetRequester().execute(
				ApiRequests.uploadInfo(AppUtils.getImsi(getInstance()), instance.getString(R.string.build), this.getPrefs().getInt("pref_key_upload_init_state", 1)),
				this);
	}

	private void recordInitTime(long current) {
		if (current != 0) {
			try {
				Date date = new Date(current);
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
				String todayStr = dateFormat.format(date);
				// Formatting and parsing with "yyyy-MM-dd" cuts the time down to local midnight;
				// adding 172800000 ms (48 hours) makes the validity end at midnight two days
				// later.
				long valida = (dateFormat.parse(todayStr).getTime() + 172800000L);
				Logger.debug("%s getInitTime todayStr: %s, valida: %d", "App#", todayStr, valida);
				SharedPreferences.Editor editor = this.getPrefs().edit();
				editor.putLong("pref_init_time", current).commit();
				editor
						.putLong("pref_init_time_valida", valida)
						.commit();
			} catch (ParseException e) {
				Logger.logException(e);
			}
		}
	}

	/**
	 * Synchronized so two threads cannot each create and store a different UUID. The "activate"
	 * and "baseinformation" stats are only added on the call that creates it.
	 */
	public synchronized String getOrCreateUuid() {
		String uuidRs = this.getPrefs().getString("pref_uuid", null);
		if (uuidRs == null) {
			uuidRs = UUID.randomUUID().toString();
			this.getPrefs().edit().putString("pref_uuid", uuidRs).commit();
			String imei = AppUtils.getImei(NineGameClientApplication
					.getInstance());
			String imsi = AppUtils.getImsi(NineGameClientApplication
					.getInstance());
			String mac = AppUtils.getMac(NineGameClientApplication
					.getInstance());
			StringBuilder builder = new StringBuilder();
			builder.append("activate`").append(imei)
					.append("`").append(imsi).append("`").append(mac);
			StatisticsManager.getInstance().addStat(builder.toString());
			String model = android.os.Build.MODEL;
			String osVersion = android.os.Build.VERSION.RELEASE;
			builder = new StringBuilder();
			String deviceInfo;
			deviceInfo = JsonUtils.getDeviceInfo(instance);
			builder.append("baseinformation`").append(model)
					.append("`").append(osVersion).append("`").append(deviceInfo);
			StatisticsManager.getInstance().addStat(builder.toString());
		}
		return uuidRs;

	}

	public BrowserUrlResolver getUrlMapper() {
		if (this.urlMapper == null) {
			// Built lazily if finishInit has not yet created it. htmlDir is only set in the main
			// process's onCreate or by getHtmlDir.
			this.urlMapper = new BrowserUrlResolver(this, htmlDir
					+ "/conf/urlmapping.conf");
		}
		return this.urlMapper;
	}

	public void showAnimationsToast(String content, String contentTip, int time,
			int anim) {
		AnimationsToastInfo animInfo = new AnimationsToastInfo(content,
				contentTip, anim, time, 0);
		// Outside the main process the toast goes to the other process over IPC, with the enum's
		// ordinal as the message code; inside, it is posted on the local event bus.
		if (!this.isInMainProcess()) {
			BackProcMessenger.sendParcelable(EventType.SHOW_ANIMATIONS_TOAST
					.ordinal(), animInfo);
		} else {
			instance.getEventBus().postWithArg(
					EventType.SHOW_ANIMATIONS_TOAST, animInfo, 1);
		}
	}

	public void showStringResToast(int stringResId, int detailStringResId, int time,
			int anim) {
		Resources res = instance.getResources();
		String title = res.getString(stringResId);
		String detail = null;
		// A detail id of 0 or less means no second line, and null is passed as the tip.
		if (detailStringResId > 0) {
			detail = res.getString(detailStringResId);
		}
		this.showAnimationsToast(title, detail, time, anim);
	}

	public void showAccountToast(String content, String contentTip, int time,
			int anim, int type) {
		Thread currentThread = Thread.currentThread();
		Thread mainThread = Looper.getMainLooper().getThread();
		AnimationsToastInfo animInfo = new AnimationsToastInfo(content,
				contentTip, anim, time, type);
		// Unlike showAnimationsToast, this picks the route by thread, not by process: any call off
		// the main thread goes over BackProcMessenger, even in the main process.
		if (currentThread != mainThread) {
			BackProcMessenger.sendParcelable(EventType.SHOW_ACCOUNT_TOAST
					.ordinal(), animInfo);
		} else {
			instance.getEventBus().postWithArg(EventType.SHOW_ACCOUNT_TOAST,
					animInfo, 1);
		}
	}

	public JSONObject getStrategiesClicked() {
		// Parsed from preferences on first use; "{}" is the default, and the field stays null if
		// the stored text cannot be parsed.
		if(this.strategiesClicked == null){
			String clickedSrtategies = this.getPrefs().getString("pref_strategies_clicked_list", "{}");
			try {
				this.strategiesClicked = new JSONObject(clickedSrtategies);
			} catch (Exception e) {
				Logger.logException(e);
			}
		}
		return strategiesClicked;
	}

	public void setStrategiesClicked(JSONObject object) {
		// Null or empty objects are ignored, so emptying the stored map only happens through
		// removeStrategyClicked.
		if(object != null && object.length() > 0) {
			this.strategiesClicked = object;
			this.getPrefs().edit().putString("pref_strategies_clicked_list", object.toString()).commit();
		}
	}

	public void removeStrategyClicked(String id) {
		this.strategiesClicked = getStrategiesClicked();
		if(this.strategiesClicked.has(id)) {
			this.strategiesClicked.remove(id);
			this.getPrefs().edit().putString("pref_strategies_clicked_list", this.strategiesClicked.toString()).commit();
		}
	}

	public JSONObject getGiftClicked() {
		// Follows the same lazy-load and persist rules as the strategies map, but under
		// pref_gift_clicked_list.
		if(this.giftClicked == null){
			String clickedGift = this.getPrefs().getString("pref_gift_clicked_list", "{}");
			try {
				this.giftClicked = new JSONObject(clickedGift);
			} catch (Exception e) {
				Logger.logException(e);
			}
		}
		return giftClicked;
	}

	public void setGiftClicked(JSONObject object) {
		if(object != null && object.length() > 0) {
			this.giftClicked = object;
			this.getPrefs().edit().putString("pref_gift_clicked_list", object.toString()).commit();
		}
	}

	public void removeGiftClicked(String id) {
		this.giftClicked = getGiftClicked();
		if(this.giftClicked.has(id)) {
			this.giftClicked.remove(id);
			this.getPrefs().edit().putString("pref_gift_clicked_list", this.giftClicked.toString()).commit();
		}
	}

	final void startDownloadService() {
		Logger.debug("%s Start DownloadService","App#");
		// Only starts the service when isServiceRunning reports it is not running, so repeated
		// calls do not send extra start intents.
		if (!JsonUtils.isServiceRunning(this, DownloadService.class.getName())) {
			Logger.debug("%s DownloadService","App#");
			Intent intent = new Intent(this,
					DownloadService.class);
			startService(intent);
		}
		Logger.debug("%s End DownloadService","App#");
	}

	final void startPushService() {
		if(!JsonUtils.isServiceRunning(NineGameClientApplication.instance,NotificationsPushService.class.getName().toString())){
			Logger.debug("%s Start NotificationsPushService","App#");
			Intent intent = new Intent(this,
					NotificationsPushService.class);
			startService(intent);
			Logger.debug("%s End NotificationsPushService","App#");
		}
	}

	public PackageInstaller getUpgradeChecker() {
		if (this.upgradeChecker == null) {
			this.upgradeChecker = new PackageInstaller();
		}
		return this.upgradeChecker;
	}

	public NineGameRequestManager getNetRequester() {
		// Looks up the request manager singleton on each call rather than caching it here.
		return NineGameRequestManager.getInstance(this);
	}

	public static NineGameClientApplication getInstance() {
		return NineGameClientApplication.instance;
	}

	public String getHtmlDir() {
		// Rebuilds the path when onCreate did not set it, as in non-main processes.
		if(this.htmlDir == null || "".equals(this.htmlDir)) {
			this.htmlDir = NineGameClientApplication.instance.getFilesDir().getAbsolutePath() + "/html";
		}
		return htmlDir;
	}

	public String getInitVersionName() {
		String initVersionName = this.getPrefs().getString(
				"pref_init_version_name", "");
		// Records the first version name seen and returns it from then on. A null name is stored
		// as "", so it is looked up again on the next call.
		if (TextUtils.isEmpty(initVersionName)) {
			String curVersionName = InstalledAppsCollector.getVersionName(instance);
			curVersionName = curVersionName == null ? "" : curVersionName;
			this.getPrefs()
					.edit()
					.putString("pref_init_version_name",
							curVersionName).commit();
			initVersionName = curVersionName;
		}
		return initVersionName;
	}

	public MessagePump getEventBus() {
		return this.eventBus;
	}

	public AccountComponent getAccountService() {
		return this.accountService;
	}

	public CacheManager getResourceLoader() {
		return this.resourceLoader;
	}

	/**
	 * Synchronized lazy creation, so every caller shares one DownloadManager2.
	 */
	public synchronized DownloadManager2 getMessageDispatcher() {
		if (this.messageDispatcher == null) {
			this.messageDispatcher = new DownloadManager2();
		}
		return this.messageDispatcher;
	}

	/**
	 * Re-arms template unpacking and the sdcard check, and marks the app not ready. Only
	 * finishInit sets appReady back to true.
	 */
	public void resetAppState() {
		this.htmlUnpackPending = true;
		this.appReady = false;
		this.sdcardCheckStarted = false;
		if (this.iconCache != null) {
			this.iconCache.release();
		}
	}

	public boolean isAppReady() {
		return this.appReady;
	}

	private void startSdcardCheck() {
		this.sdcardCheckStarted = true;
		new PollingThread(this, "CheckSizeTasks").start();
	}

	public void postSdcardSizes() {
		synchronized (sdcardLock) {
			// The list order is fixed: external storage status first, then internal. The same list
			// is posted on the bus and returned by getSdcardSizes.
			sdcardSizes = new ArrayList(2);
			Pair internalStatus = JsonUtils.getInternalStorageStatus();
			Pair externalStatus = JsonUtils.getExternalStorageStatus();
			sdcardSizes.add(externalStatus);
			sdcardSizes.add(internalStatus);
			instance.getEventBus().postWithArg(
					EventType.CHECK_SDCARD_SIZE, sdcardSizes, 1);
		}
	}

	public List getSdcardSizes() {
		return this.sdcardSizes;
	}

	// 提示更新前，做一些检测，并返回是否需要升级
	public boolean shouldShowUpgrade(){
		boolean updateShow = false;
		try{
			boolean validChannel = true;
			String installChannel = AppUtils.getChannel(this);
			// A channel starting with "wm" in any case uses the install-age rule below. A null
			// channel throws here and the method returns false.
			if(installChannel.toLowerCase().startsWith("wm")){
				validChannel = false;
			}
			//判断是否超过一周，上次用户取消更新的时间
			long rejectUpdateTime = this.getPrefs().getLong("pref_last_reject_upgrade_timestamp", 0);
			// A rejection less than a week (604800000 ms) ago suppresses the prompt on every
			// channel.
			if(rejectUpdateTime == 0 || rejectUpdateTime + 604800000L < System.currentTimeMillis()){
				if(validChannel){//超出1周限制，且安装渠道不在wm，则执行更新
					updateShow = true;
				}else{
					// wm channel: only after a week since the first start of this install
					PackageManager pm = this.getPackageManager();
					PackageInfo packInfo = pm.getPackageInfo(getPackageName(), 0);
					File apkFile = new File(packInfo.applicationInfo.sourceDir);
					long firstStaticTime = this.getPrefs().getLong("tmp_first_start_ts", 0);
					// A stored first-start time older than the APK file counts as a previous
					// install, so the week restarts from now. For example, a reinstall yesterday
					// means no prompt for about six more days.
					if(firstStaticTime == 0 || firstStaticTime < apkFile.lastModified()){
						//这是本次APK安装
						firstStaticTime = System.currentTimeMillis();
						this.getPrefs().edit().putLong("tmp_first_start_ts", firstStaticTime).commit();
					}
					if(firstStaticTime + 604800000L < System.currentTimeMillis()){
						//超过一周，提示更新
						updateShow = true;
					}else{
						updateShow = false;
					}
				}
			}
		}catch(Exception ex){
			Logger.logException(ex);
		}
		return updateShow;
	}

	@Override
	public void handleMessage(Message2 msg) {
		switch (msg.what) {
		// Only reaches here after finishInit registers for it; it restarts the download service if
		// it is gone.
		case DOWNLOADED_SERVICE_KILLED:
			this.startDownloadService();
			break;

		case CONNECT_BACK_PROC_COMPLETE:
			Logger.debug("IPC#connect success");
			// Both tasks are queued only once the back process is connected, because their work
			// depends on IPC.
			this.postIpcSyncWork();
			this.postIpcReadyWork();
			if (getAccountManager().isLoggedIn()
					&& getAccountManager().getUserInfo() == null) {
				RequestLauncher.getUserInfo();
			}
			break;

		case ACCOUNT_STATUS_CHANGE:
			if (inMainProcess) {
				// msg.obj carries a Pair whose first element is the new AccountState; only a
				// change to LOGINED starts AccountLoginTask.
				Pair status = (Pair) msg.obj;
				AccountState newState = (AccountState) status.first;
				if (newState == AccountState.LOGINED) {
					// in worker thread
					TaskExecutor.execute(new AccountLoginTask(this));
				}
			}
			break;

		case SYNC_FOLLOW_COMPLETE:
			Logger.debug("Follow#sync follow data complete");
			// Clears the flag in the shared settings store so other processes also see that follow
			// sync has ended.
			this.getSettingStore().putBoolean("isSyncingFollow", false);
			break;
		}
	}

	public SharedPreferences getPrefs() {
		// Cached after the first call. The main process wraps the preferences in
		// SharedPreferencesWrapper and other processes use them directly; clearPrefsCache forces a
		// new lookup.
		if (prefs == null) {
			if(inMainProcess) {
				prefs = new SharedPreferencesWrapper(this.getSharedPreferences("NineGameClient", Context.MODE_PRIVATE));
			} else {
				prefs = this.getSharedPreferences("NineGameClient", Context.MODE_PRIVATE);
			}
		}
		return prefs;
	}

	public void clearPrefsCache() {
		prefs = null;
	}

	public void clearFromNotificationKeys() {
		// Each removal is committed on its own; AppUtils.clearFromMsgId then works on the same
		// editor.
		SharedPreferences.Editor editor = this.getPrefs().edit();
		editor.remove("pref_key_from_notifictions_upgrade").commit();
		editor.remove("pref_key_from_notifictions_special").commit();
		editor.remove("pref_key_from_notifictions_detail").commit();
		editor.remove("pref_key_from_notifictions_id").commit();
		editor.remove("pref_key_from_notifictions_alarm_type_detail").commit();
		AppUtils.clearFromMsgId(editor);
	}

	public void setFromPage(String fragmentTag) {
		this.getPrefs().edit().putString("pref_key_from_which_page", fragmentTag).commit();
	}

	public void requestRecommendData() {
		NetworkState networkState = NetworkUtils.getNetworkState();
		// Off WiFi, the recommendation is marked as shown and skipped. The flag is never reset
		// here, so it will not be fetched later either.
		if (NetworkState.WIFI != networkState) {
			this.getPrefs().edit().putBoolean("recommend_is_showed", true).commit();
			return ;
		}
		if (this.getPrefs().getBoolean("recommend_is_showed", false)) {
			return ;
		}

		Logger.debug("%s start download recommend data","App#");
		this.getPrefs().edit().putBoolean("recommend_is_showed", true).commit();
		recommendRequestTime = System.currentTimeMillis();
		// recommendDone stays false until the error path or the started tasks set it;
		// RecommendTimeoutTask is scheduled five seconds later for the no-reply case.
		this.recommendDone = false;
		instance.getNetRequester().execute(
				ApiRequests.getAdGameList(2001585, 1, "", 1, 20), this);
		TaskExecutor.executeDelayed(5000L, new RecommendTimeoutTask(this));
	}

	private void waitForStartTask() {
		// Polls every 100 ms until startTaskReady. Then, if the is_start_task string is "true",
		// the quick downloads are processed. Otherwise it polls every 300 ms until the
		// recommendation finishes.
		while(!this.startTaskReady){
			SystemClock.sleep(100);
		}
		if(Boolean.TRUE.toString().equalsIgnoreCase(instance.getString(R.string.is_start_task))){
			PullUpManager.getInstance().processQuickDownloads();
		}else{
			while (!this.recommendDone) {
				SystemClock.sleep(300);
			}
		}
	}

	/**
	 * True only when the process named "cn.lanvitor" has this pid. A secondary process, or a
	 * process list without that name, gives false, and that choice decides the prefs wrapper, IPC
	 * setup and event registrations.
	 */
	private boolean computeMainProcess() {
		ActivityManager am = ((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE));
		List<ActivityManager.RunningAppProcessInfo> processInfo = am.getRunningAppProcesses();
		for (ActivityManager.RunningAppProcessInfo appProcessInfo : processInfo) {
			if ("cn.lanvitor".equals(appProcessInfo.processName)) {
				// The first process named "cn.lanvitor" decides the result; later entries are not
				// examined.
				return appProcessInfo.pid == android.os.Process.myPid();
			}
		}
		return false;
	}

	public boolean isInMainProcess() {
		return inMainProcess;
	}

	public ForeProcMessenger getIpcClient() {
		return this.ipcClient;
	}

	@Override
	public void onRequestFinished(Request request, Bundle responseData) {
		// Dispatches on the request type code; types not listed here are ignored.
		switch (request.getRequestType()) {
		case 1701:
			final String needUpdateKey = responseData.getString(SplashUpdateOperation.splashUpdateKey);
			TaskExecutor.execute(new SplashUpdateTask(this, needUpdateKey));
			break;
		case 2102:
			// Clearing the old list also empties any reference that earlier callers of
			// getSearchKeywords still hold, before a new list takes its place.
			searchKeywords.clear();
			searchKeywords = parseSearchKeywords(responseData);
			eventBus.postWithArg(EventType.REFRESH_CATE_KEY_WORD, searchKeywords, 3);
			break;
		case 2201:
			final String templateKey = responseData.getString(HtmlTemplateHandler.htmlTemplateKey);
			TaskExecutor.execute(new TemplateUpdateTask(this, templateKey));
			break;
		case 2501:
			recommendDone = false;
			Logger.debug("%s finish get recommend data","App#");
			TaskExecutor.execute(new RecommendResolveTask(this,responseData));
			break;
		case 8002:
			Logger.debug("%s request finish","App#");
			// 记录init时间
			this.recordInitTime(new Date().getTime());
			// Marks device specs as posted and sets the upload state to 0, which uploadInitData
			// sends on later calls.
			this.getPrefs().edit().putBoolean("pref_posted_device_specs", true).commit();
			this.getPrefs().edit().putInt("pref_key_upload_init_state", 0).commit();
			break;
		case 8003:
			// 记录每次成功上报心跳的时间
			this.getPrefs().edit().putLong("pref_last_launch_time", System.currentTimeMillis()).commit();
			break;
		case 10012:
			SplashManager.storePromoteSplashResponse(responseData);
			break;
		default:
			break;
		}
	}

	@Override
	public void onRequestError(Request request, Bundle resultData, int requestType, int startId){
		switch(request.getRequestType()){
			case 2501:
				// Only type 2501 has error handling: it releases waitForStartTask's wait on
				// recommendDone.
				recommendDone = true;
				break;
			default:
				break;
		}
	}
	/**
	* @Description 缓存加入
	*/
	public static void putCache(String key, String value){
		NineGameClientApplication.stringCache.put(key, value);
	}
	/**
	* @Description 缓存取值
	*/
	public static String getCacheOrDefault(String key, String defaultValue){
		// A missing key and a key evicted from the cache both return defaultValue.
		String result = (String)NineGameClientApplication.stringCache.get(key);
		if(result == null){
			result = defaultValue;
		}
		return result;
	}
	/**
	* @Description 删除缓存
	*/
	public static void removeCache(String key){
		NineGameClientApplication.stringCache.remove(key);
	}

	public void refreshUserData(){
		// These calls pass force=false, so the splash and template checks only send requests while
		// their last-check time is 0; the startup config request is always sent.
		checkSplashUpdate(false);  //启动页更新
		checkTemplateUpdate(false);  //模板文件更新
		requestStartupConfig();  //后台操作数据更新
	}

	public void setAppInForeground(boolean isInForeground) {
		this.appInForeground = isInForeground;
	}

	public boolean isAppInForeground() {
		return this.appInForeground;
	}

	public AccountManager getAccountManager() {
		if(accountManager == null) {
			accountManager = new AccountManager();
		}
		return accountManager;
	}

	@Override
	public boolean handle(NotifyCommand notify) {
		String commandCode = notify.getName();
		// The four codes match the registrations in onCreate. Template and splash checks are
		// forced here, so they skip the last-check-time guard.
		if(commandCode.equals(NotifyDispatcher.sy01Code)){
			this.uploadInitData();
		} else if(commandCode.equals(NotifyDispatcher.sy05Code)){
			this.checkTemplateUpdate(true);
		} else if(commandCode.equals(NotifyDispatcher.op02Code)){
			this.checkSplashUpdate(true);
		} else if(commandCode.equals(NotifyDispatcher.op03Code)){
			this.requestStartupConfig();
		}
		// Always returns false, whichever code was handled.
		return false;
	}

	public void sendSyncFollowBroadcast() {
		Intent intent = new Intent();
		intent.setAction("cn.lanvitor.notifications.syncFollowNotify.login");
		this.sendBroadcast(intent);
	}

	public void requestUserInfo() {
		this.getNetRequester().execute(
				ApiRequests.getUserInfo(), this);
	}

	public ArrayList getSearchKeywords() {
		return this.searchKeywords;
	}
	public void setSearchKeywords(ArrayList keyWords) {
		// Null or empty lists are ignored, so the current keywords are kept.
		if(keyWords != null && keyWords.size() > 0){
			this.searchKeywords = keyWords;
		}
	}
	private ArrayList parseSearchKeywords(Bundle responseData) {
		ArrayList keyWords = new ArrayList();
		final String responseDataStr = responseData.getString("inputKeywordsData");
		// Empty or missing response text gives an empty list, which onRequestFinished still posts
		// and stores.
		if(TextUtils.isEmpty(responseDataStr)) {
			Logger.warn("%s The response default keyword is null or empty ! ","Search#");
		}else {
			JSONObject inputKeyWord = JsonUtils.parseJSONObject(responseDataStr);
			JSONArray admKeyWords = JsonUtils.getJSONArray(inputKeyWord, "adms");
			if (admKeyWords != null && admKeyWords.length() > 0) {// 获取到推广数
				// adpId is read once from the top-level object and copied into every keyword. A
				// missing number in an entry becomes 0.
				int adptid = JsonUtils.getInt(inputKeyWord, "adpId", 0);
				for (int index = 0; index < admKeyWords.length(); ++index) {
					JSONObject object = JsonUtils.getJSONObject(admKeyWords, index);
					AdKeyword result = new AdKeyword();
					result.gameId = JsonUtils.getInt(object, "gameId", 0);
					result.gameName = JsonUtils.getString(object, "gameName");
					result.admId = JsonUtils.getInt(object, "admId", 0);
					result.adWord = JsonUtils.getString(object, "adWord");
					result.adpId = adptid;
					keyWords.add(result);
				}
			} else {
				Logger.warn("%s The response adms port is null or empty ! ","Search#");
			}
		}
		return keyWords;
	}
}
