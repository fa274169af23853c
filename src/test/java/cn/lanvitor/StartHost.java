package cn.lanvitor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Binder;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.Parcel;
import android.os.ResultReceiver;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.lanvitor.activity.MainActivity;
import cn.lanvitor.activity.UserGuideActivity;
import cn.lanvitor.app.NineGameClientApplication;
import cn.lanvitor.biz.install.InstalledGamesManager;
import cn.lanvitor.biz.pkgstate.InstalledPkgManager;
import cn.lanvitor.module.imagecache.MultiProcessKVCache;
import cn.lanvitor.module.ipc.BackProcMessenger;
import cn.lanvitor.stubs.StandInServers;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedSystemClock;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The host's part of the start under Robolectric: the stand-in servers up and the app pointed at
 * them before the Application reads its settings, the background process's Messenger service
 * bound as the real service, the process list, the main looper and clock driven while the app's
 * own background threads work, and pictures of the screens.
 */
public final class StartHost {

	public static StandInServers servers;

	private StartHost() {
	}

	/**
	 * ResultReceiver as Android runs it: send() posts onReceiveResult to the receiver's Handler
	 * (Robolectric's own shadow calls it on the sending thread).
	 */
	@Implements(ResultReceiver.class)
	public static class RealResultReceiver {
	}

	/**
	 * SystemClock.sleep as Android runs it: the calling thread waits that long (Robolectric's own
	 * shadow returns at once and moves the clock on, so the app's polling threads would spin).
	 */
	@Implements(value = SystemClock.class, isInAndroidSdk = false)
	public static class RealSleepSystemClock extends ShadowPausedSystemClock {
		@Implementation
		protected static void sleep(long ms) {
			long end = System.nanoTime() + ms * 1000000L;
			boolean interrupted = false;
			for (long left = ms; left > 0; left = (end - System.nanoTime()) / 1000000L) {
				try {
					Thread.sleep(left);
				} catch (InterruptedException e) {
					interrupted = true;
				}
			}
			if (interrupted) {
				Thread.currentThread().interrupt();
			}
		}
	}

	/**
	 * The main process ("cn.lanvitor"): binds BackProcMessenger for real when the app binds it, and
	 * stands for the background process that serves the store binder. Both processes share this one
	 * JVM and Application here, so while a thread serves a call of that binder it sees what the
	 * background process's Application holds (its preferences, its settings store, its installed-game
	 * managers, made as that process's onCreate makes them); every other thread sees the main
	 * process's. Static: one background process runs at a time, and a binder of an earlier test's
	 * process is served as that process served it.
	 */
	public static class MainApp extends NineGameClientApplication {
		private static final ThreadLocal<Boolean> inBack = new ThreadLocal<Boolean>();
		private static MultiProcessKVCache backSettings;
		private static InstalledPkgManager backPkgs;
		private static InstalledGamesManager backGames;

		@Override
		public void onCreate() {
			upAndPointed(this);
			super.onCreate();
		}

		@Override
		public boolean bindService(final Intent service, final ServiceConnection conn, final int flags) {
			if (service.getComponent() == null
					|| !BackProcMessenger.class.getName().equals(service.getComponent().getClassName())) {
				return super.bindService(service, conn, flags);
			}
			bound.add(service.getComponent().getClassName());
			// As the system does: start the background process, create the service, hand it the bind
			// intent (its onBind sends 10002 through the intent's Messenger), then connect. The
			// intent's Messenger crosses the process boundary, so the messages sent through it do.
			final Intent crossed = new Intent(service);
			if (crossed.hasExtra("fore_messenger")) {
				crossed.putExtra("fore_messenger", across((Messenger) crossed.getParcelableExtra("fore_messenger")));
			}
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					final IBinder stub = asBack(new Callable<IBinder>() {
						@Override
						public IBinder call() {
							backSettings = new MultiProcessKVCache(false);
							backPkgs = new InstalledPkgManager(false);
							backGames = new InstalledGamesManager();
							return Robolectric.buildService(BackProcMessenger.class, crossed).create().get().onBind(crossed);
						}
					});
					System.out.println("[start] bound " + service.getComponent().getShortClassName() + " -> " + stub);
					// The main process holds the binder as a remote one: its calls are marshalled and
					// served in the background process.
					shadowOf(MainApp.this).setComponentNameAndServiceForBindService(service.getComponent(), new Binder() {
						@Override
						protected boolean onTransact(final int code, final Parcel data, final Parcel reply, final int flags) {
							return asBack(new Callable<Boolean>() {
								@Override
								public Boolean call() throws Exception {
									return stub.transact(code, data, reply, flags);
								}
							});
						}
					});
					MainApp.super.bindService(service, conn, flags);
				}
			});
			return true;
		}

		/**
		 * The other process's end of a Messenger: each message is marshalled, so the receiver gets its
		 * own copies of what it carries, and the background process's Messenger in 10002 crosses too.
		 */
		static Messenger across(final Messenger to) {
			return new Messenger(new Binder() {
				@Override
				protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws android.os.RemoteException {
					data.enforceInterface("android.os.IMessenger");
					Message m = data.readTypedObject(Message.CREATOR);
					if (m.what == 10002) {
						m.getData().putParcelable("back_messenger", across((Messenger) m.getData().getParcelable("back_messenger")));
					}
					to.send(m);
					return true;
				}
			});
		}

		/**
		 * As the system does for MainActivity (launchMode singleTask) while it runs: hands it the intent
		 * (onNewIntent) on the main thread instead of starting another one.
		 */
		@Override
		public void startActivity(final Intent intent) {
			if (running == null || intent.getComponent() == null
					|| !MainActivity.class.getName().equals(intent.getComponent().getClassName())) {
				super.startActivity(intent);
				return;
			}
			final ActivityController<MainActivity> to = running;
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					to.newIntent(intent);
				}
			});
		}

		static <T> T asBack(Callable<T> call) {
			Boolean was = inBack.get();
			inBack.set(true);
			try {
				return call.call();
			} catch (Exception e) {
				throw new RuntimeException(e);
			} finally {
				inBack.set(was);
			}
		}

		private static boolean inBack() {
			return Boolean.TRUE.equals(inBack.get());
		}

		@Override
		public boolean isInMainProcess() {
			return !inBack() && super.isInMainProcess();
		}

		@Override
		public SharedPreferences getPrefs() {
			return inBack() ? getSharedPreferences("NineGameClient", Context.MODE_PRIVATE) : super.getPrefs();
		}

		@Override
		public MultiProcessKVCache getSettingStore() {
			return inBack() ? backSettings : super.getSettingStore();
		}

		@Override
		public InstalledPkgManager getRequestCenter() {
			return inBack() ? backPkgs : super.getRequestCenter();
		}

		@Override
		public InstalledGamesManager getConfigManager() {
			return inBack() ? backGames : super.getConfigManager();
		}
	}

	/** The background process: the process list names this pid "cn.lanvitor:back". */
	public static class BackApp extends NineGameClientApplication {
		@Override
		public void onCreate() {
			ActivityManager.RunningAppProcessInfo main = new ActivityManager.RunningAppProcessInfo();
			main.processName = "cn.lanvitor";
			main.pid = android.os.Process.myPid() + 1;
			ActivityManager.RunningAppProcessInfo back = new ActivityManager.RunningAppProcessInfo();
			back.processName = "cn.lanvitor:back";
			back.pid = android.os.Process.myPid();
			shadowOf((ActivityManager) getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Arrays.asList(main, back));
			upAndPointed(this);
			super.onCreate();
		}
	}

	/** Uncaught exceptions of the app's threads (what Android's runtime would log before killing the process). */
	public static final List<Throwable> crashes = new java.util.concurrent.CopyOnWriteArrayList<Throwable>();

	static void upAndPointed(Context context) {
		if (Boolean.getBoolean("start.log")) {
			org.robolectric.shadows.ShadowLog.stream = System.out;
		}
		// A new Application is a new process: nothing of an earlier one carries over.
		crashes.clear();
		services.clear();
		started.clear();
		bound.clear();
		// Android's runtime installs a default handler (log, then kill); here: print and record.
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread t, Throwable e) {
				System.out.println("[start] FATAL EXCEPTION in " + t.getName());
				e.printStackTrace(System.out);
				crashes.add(e);
			}
		});
		// Before the app starts its threads.
		warmGraphics();
		// The device's storage: 1 GiB free (Robolectric's default is none), and a storage card mounted.
		ShadowStatFs.registerStats("/", 1 << 20, 1 << 18, 1 << 18);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		try {
			if (servers == null) {
				servers = StandInServers.start();
			}
			servers.pointAppAt(context);
			if (Boolean.getBoolean("start.log")) {
				// The app's own print mask (flex param native_log_level_print): every level.
				android.content.SharedPreferences prefs = context.getSharedPreferences(StandInServers.PREFS, 0);
				org.json.JSONArray flex = new org.json.JSONArray(prefs.getString(StandInServers.PREF_FLEX, "[]"));
				flex.put(new org.json.JSONObject().put("key", "native_log_level_print").put("value", "255"));
				prefs.edit().putString(StandInServers.PREF_FLEX, flex.toString()).commit();
			}
			System.out.println("[start] stand-in servers: " + servers);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Robolectric's native graphics sets up its JNI class table on the first use of a file
	 * descriptor; two of the app's threads racing to set it up corrupt it, so the main thread uses
	 * one first (decoding an empty file).
	 */
	static void warmGraphics() {
		try {
			File empty = File.createTempFile("warm", ".png");
			try (java.io.FileInputStream in = new java.io.FileInputStream(empty)) {
				BitmapFactory.decodeFileDescriptor(in.getFD());
			}
			empty.delete();
		} catch (java.io.IOException e) {
			throw new RuntimeException(e);
		}
	}

	public static void stop() {
		running = null;
		if (servers != null) {
			servers.stop();
			servers = null;
		}
	}

	/**
	 * Runs the main looper (its clock moving 100 ms a round) and the started services until the condition holds or timeoutMs of
	 * real time pass; the app's background threads run meanwhile. Returns whether it held.
	 */
	public static boolean runUntil(long timeoutMs, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + timeoutMs;
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		while (true) {
			main.idleFor(Duration.ofMillis(100));
			fireDueAlarms();
			runStartedServices();
			if (condition.call()) {
				return true;
			}
			if (System.currentTimeMillis() > end) {
				return false;
			}
			Thread.sleep(20);
		}
	}

	/**
	 * As the system does: sends each alarm whose time has come (the app sets them against the wall
	 * clock); a repeating one is set again for its first time after now.
	 */
	static void fireDueAlarms() throws Exception {
		AlarmManager am = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
		for (ShadowAlarmManager.ScheduledAlarm a : shadowOf(am).getScheduledAlarms()) {
			long now = a.type == AlarmManager.RTC || a.type == AlarmManager.RTC_WAKEUP ? System.currentTimeMillis()
					: SystemClock.elapsedRealtime();
			if (a.operation == null || a.triggerAtTime > now) {
				continue;
			}
			if (a.interval > 0) {
				am.setRepeating(a.type, now + a.interval - (now - a.triggerAtTime) % a.interval, a.interval, a.operation);
			} else {
				am.cancel(a.operation);
			}
			a.operation.send();
		}
	}

	/** The services bound through MainApp.bindService. */
	public static final java.util.Set<String> bound = new java.util.HashSet<String>();

	/** Every start intent the app sent, oldest first. */
	public static final List<Intent> started = new java.util.concurrent.CopyOnWriteArrayList<Intent>();

	/** The services this JVM runs, by class name. */
	public static final Map<String, ServiceController<?>> services = new HashMap<String, ServiceController<?>>();
	private static int startId;

	/**
	 * As the system does for startService: creates the service on its first start (or after it
	 * stopped itself) and hands it each start intent. The services of the ":back" process run in
	 * this same JVM (one Application for both processes).
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static void runStartedServices() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			ComponentName c = intent.getComponent();
			if (c == null || bound.contains(c.getClassName())) {
				continue; // bound, not started: MainApp.bindService runs it
			}
			started.add(intent);
			ServiceController ctl = services.get(c.getClassName());
			if (ctl == null || shadowOf((Service) ctl.get()).isStoppedBySelf()) {
				ctl = Robolectric.buildService((Class) Class.forName(c.getClassName()), intent).create();
				services.put(c.getClassName(), ctl);
			} else {
				ctl.withIntent(intent);
			}
			ctl.startCommand(0, ++startId);
		}
	}

	/** A game package installed on the device; returns its apk (an empty file stands for it). */
	public static File installGame(String packageName, int versionCode, String versionName) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		File apk = new File(app.getFilesDir(), packageName + ".apk");
		apk.createNewFile();
		PackageInfo game = new PackageInfo();
		game.packageName = packageName;
		game.versionCode = versionCode;
		game.versionName = versionName;
		game.applicationInfo = new ApplicationInfo();
		game.applicationInfo.packageName = packageName;
		game.applicationInfo.sourceDir = apk.getAbsolutePath();
		shadowOf(app.getPackageManager()).installPackage(game);
		return apk;
	}

	/** The MainActivity that launch() started. */
	static ActivityController<MainActivity> running;

	/**
	 * From the launcher, as a user starts the app: the splash (target/start-1-splash.png), its hand-over
	 * to MainActivity, and the splash paused, stopped and destroyed as Android does when it finishes.
	 */
	public static MainActivity launch() throws Exception {
		ActivityController<UserGuideActivity> shown = Robolectric.buildActivity(UserGuideActivity.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
		final UserGuideActivity splash = shown.get();
		shot(splash, "start-1-splash");
		if (!runUntil(60000, () -> shadowOf(splash).peekNextStartedActivity() != null)) {
			throw new AssertionError("the splash did not hand over to MainActivity");
		}
		Intent next = shadowOf(splash).getNextStartedActivity();
		shown.pause();
		running = Robolectric.buildActivity(MainActivity.class, next).setup();
		shown.stop().destroy();
		return running.get();
	}

	/** Draws the activity's window into target/NAME.png and prints the visible texts. */
	public static List<String> shot(Activity activity, String name) throws Exception {
		View v = activity.getWindow().getDecorView();
		Bitmap b = Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		File out = new File("target", name + ".png");
		out.getParentFile().mkdirs();
		try (FileOutputStream o = new FileOutputStream(out)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, o);
		}
		List<String> texts = texts(activity);
		System.out.println("[start] screen " + activity.getClass().getSimpleName() + " -> " + out + " ("
				+ v.getWidth() + "x" + v.getHeight() + "), texts: " + texts);
		return texts;
	}

	/** The texts of the activity's visible TextViews, in window order. */
	public static List<String> texts(Activity activity) {
		List<String> texts = new ArrayList<String>();
		collectTexts(activity.getWindow().getDecorView(), texts);
		return texts;
	}

	static void collectTexts(View v, List<String> into) {
		if (!v.isShown()) {
			return;
		}
		if (v instanceof TextView) {
			CharSequence t = ((TextView) v).getText();
			if (t != null && t.toString().trim().length() > 0) {
				into.add(t.toString().trim());
			}
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collectTexts(g.getChildAt(i), into);
			}
		}
	}
}
