/*
 * Sends broadcasts to the app's manifest receivers under Robolectric. It checks their effects on
 * files, the packet DAO, started services and started activities. broadcast idles the main looper
 * after each send so receivers run before the assertions. The uninstall tests address the receiver
 * component directly and poll for a few seconds for the outcome. The install test swaps in a
 * DownloadManager whose query returns one finished row, so matching and non-matching download ids
 * can both be tried.
 */
package cn.lanvitor.system.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;

import cn.lanvitor.app.NineGameClientApplication;
import cn.lanvitor.model.db.DaoFactory;
import cn.lanvitor.model.db.PacketDao;
import cn.lanvitor.model.pojo.Packet;
import cn.lanvitor.system.service.DownloadService;
import cn.lanvitor.system.service.NotificationsPushService;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

/** Each manifest receiver does its job for the broadcast it is declared for. */
@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {

	private NineGameClientApplication app;
	/**
	 * Robolectric's record of the services and activities the app started; the started-service
	 * list keeps growing across broadcasts in one test.
	 */
	private ShadowApplication shadowApp;

	@Before
	public void setUp() {
		app = (NineGameClientApplication) RuntimeEnvironment.getApplication();
		shadowApp = shadowOf(app);
		// Drains work queued during app start so it does not run inside a test's first broadcast.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void broadcast(Intent intent) {
		app.sendBroadcast(intent);
		// Robolectric dispatches broadcasts through the main looper, so idling it delivers this
		// one before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private List<String> startedServiceClasses() {
		List<String> names = new ArrayList<>();
		for (Intent i : shadowApp.getAllStartedServices()) names.add(i.getComponent().getClassName());
		return names;
	}

	@Test
	public void uninstallDeletesTheGamesDataPacket() throws Exception {
		File dir = new File(app.getFilesDir(), "packets");
		// mkdirs returns false when the directory already exists, so isDirectory accepts that
		// case.
		assertTrue(dir.mkdirs() || dir.isDirectory());
		File pkt = new File(dir, "data.zip");
		assertTrue(pkt.createNewFile());
		PacketDao dao = DaoFactory.getDao(PacketDao.class);
		// The stored packet for com.example.game refers to data.zip in the directory just created.
		assertTrue(dao.savePacket(new Packet(5, 77, "com.example.game", "Game", "data.zip",
				dir.getAbsolutePath() + File.separator, null, 1024)));

		// Robolectric registers manifest filters by action only (the package: scheme is dropped), so the
		// system's delivery to the declared receiver is sent to its component.
		broadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.game"))
				.setComponent(new ComponentName(app, cn.lanvitor.receiver.UninstallAutoDeletePacketReceiver.class)));

		// Poll for up to five seconds; both the file and the record must be gone.
		long end = System.currentTimeMillis() + 5000;
		while (pkt.exists() && System.currentTimeMillis() < end) Thread.sleep(20);
		assertFalse(pkt.exists());
		assertNull(dao.getPacket("com.example.game"));
	}

	@Test
	public void uninstallKeepsThePacketFileWhenAutoDeleteIsOff() throws Exception {
		// With this preference false the receiver is expected to drop the record but leave the
		// file.
		app.getPrefs().edit().putBoolean("pref_uninstall_auto_delete_pkg", false).commit();
		File pkt = new File(app.getFilesDir(), "kept.zip");
		assertTrue(pkt.createNewFile());
		PacketDao dao = DaoFactory.getDao(PacketDao.class);
		assertTrue(dao.savePacket(new Packet(6, 78, "com.example.kept", "Kept", "kept.zip",
				app.getFilesDir().getAbsolutePath() + File.separator, null, 10)));

		broadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.kept"))
				.setComponent(new ComponentName(app, cn.lanvitor.receiver.UninstallAutoDeletePacketReceiver.class)));

		// Waits on the record rather than the file, since the file is expected to stay.
		long end = System.currentTimeMillis() + 5000;
		while (dao.getPacket("com.example.kept") != null && System.currentTimeMillis() < end) Thread.sleep(20);
		assertNull(dao.getPacket("com.example.kept"));
		assertTrue(pkt.exists());
	}

	@Test
	public void updateKeepsTheGamesDataPacket() throws Exception {
		File pkt = new File(app.getFilesDir(), "upd.zip");
		assertTrue(pkt.createNewFile());
		PacketDao dao = DaoFactory.getDao(PacketDao.class);
		assertTrue(dao.savePacket(new Packet(7, 79, "com.example.upd", "Upd", "upd.zip",
				app.getFilesDir().getAbsolutePath() + File.separator, null, 10)));

		// An update removes the old package with EXTRA_REPLACING before adding the new one: the game stays.
		broadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.upd"))
				.putExtra(Intent.EXTRA_REPLACING, true)
				.setComponent(new ComponentName(app, cn.lanvitor.receiver.UninstallAutoDeletePacketReceiver.class)));

		// Only one second here; the loop ends early if either the record or the file disappears,
		// and the assertions then fail.
		long end = System.currentTimeMillis() + 1000;
		while (dao.getPacket("com.example.upd") != null && pkt.exists() && System.currentTimeMillis() < end) Thread.sleep(20);
		assertNotNull(dao.getPacket("com.example.upd"));
		assertTrue(pkt.exists());
	}

	@Test
	public void notificationBroadcastIsForwardedToPushService() {
		// No component is set, so delivery goes through the manifest filter for this action.
		Intent push = new Intent("cn.lanvitor.notifications.push.force");
		push.putExtra("force", true);
		broadcast(push);
		Intent started = null;
		// Keeps the last push-service start; it must carry the broadcast's action and its force
		// extra.
		for (Intent i : shadowApp.getAllStartedServices()) {
			if (NotificationsPushService.class.getName().equals(i.getComponent().getClassName())) started = i;
		}
		assertNotNull(started);
		assertEquals("cn.lanvitor.notifications.push.force", started.getAction());
		assertTrue(started.getBooleanExtra("force", false));
	}

	@Test
	public void backProcessBroadcastStartsBothServices() {
		// One broadcast must start both services; on failure the message lists every started
		// class.
		broadcast(new Intent("cn.lanvitor.demo.finish.download"));
		List<String> started = startedServiceClasses();
		assertTrue(started.toString(), started.contains(DownloadService.class.getName()));
		assertTrue(started.toString(), started.contains(NotificationsPushService.class.getName()));
	}

	/** The platform DownloadManager's answer for a finished download (Robolectric's cursor lists no columns). */
	static final class FinishedDownloads extends DownloadManager {
		final String localUri;

		FinishedDownloads(Context context, String localUri) {
			super(context);
			this.localUri = localUri;
		}

		@Override
		public Cursor query(Query query) {
			MatrixCursor c = new MatrixCursor(new String[] {COLUMN_ID, COLUMN_STATUS, COLUMN_LOCAL_URI});
			c.addRow(new Object[] {31L, STATUS_SUCCESSFUL, localUri});
			return c;
		}
	}

	@Test
	public void promotedDownloadCompleteOpensTheInstaller() {
		String apk = "file:///sdcard/Download/promote.apk";
		// getSystemService(DOWNLOAD_SERVICE) now returns the overriding manager to the receiver.
		shadowApp.setSystemService(Context.DOWNLOAD_SERVICE, new FinishedDownloads(app, apk));
		// Only a completion carrying this saved id, 31, should open the installer; id 30 below
		// must not.
		app.getPrefs().edit().putLong("prefs_key_last_promote_app_id", 31L).commit();

		// Another download's completion is not ours.
		broadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 30L));
		assertNull(shadowApp.getNextStartedActivity());

		broadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 31L));
		// The installer intent views the row's local URI with the Android package archive type.
		Intent install = shadowApp.getNextStartedActivity();
		assertNotNull(install);
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(Uri.parse(apk), install.getData());
		assertEquals("application/vnd.android.package-archive", install.getType());
	}
}
