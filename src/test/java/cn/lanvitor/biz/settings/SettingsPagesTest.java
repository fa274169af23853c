/*
 * Opens the settings pages and checks their effects on the shared preference file, on cached files
 * and on broadcasts. Toggles are driven through tap, which keeps the view pressed during the
 * click; a programmatic setChecked leaves the stored value unchanged. Other tests fill the image
 * and upgrade directories and the search history before clearing the cache, and check that the
 * shortcut button broadcasts a launcher install intent for the my-games page.
 */
package cn.lanvitor.biz.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.ToggleButton;

import cn.lanvitor.R;
import cn.lanvitor.activity.MainActivity;
import cn.lanvitor.biz.FeatureScreens;
import cn.lanvitor.biz.util.AppUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J5/J6: settings toggles land in the "NineGameClient" preferences (only on a tap); cache clearing; home shortcut. */
@RunWith(RobolectricTestRunner.class)
public class SettingsPagesTest {

    private static SharedPreferences prefs() {
        // Reads by name the same preference file the settings pages write, so the assertions see
        // their commits.
        return RuntimeEnvironment.getApplication().getSharedPreferences("NineGameClient", Context.MODE_PRIVATE);
    }

    /**
     * The view stays pressed during the click so the change counts as a tap, the only kind of
     * change the pages store.
     */
    private static void tap(View view) {
        view.setPressed(true);
        view.performClick();
        view.setPressed(false);
    }

    @Test
    public void commonTogglesLandInTheirPreferences() {
        View root = FeatureScreens.open(SettingsCommonPage.class, null).getRootView();
        ToggleButton noImages = (ToggleButton) root.findViewById(R.id.cbNoImages);
        ToggleButton notifications = (ToggleButton) root.findViewById(R.id.receiveNotification);
        // Defaults are images shown and notifications on, so one tap on each leads to stored
        // values of true and false.
        assertFalse(noImages.isChecked());
        assertTrue(notifications.isChecked());

        tap(noImages);
        tap(notifications);
        assertTrue(prefs().getBoolean("pref_no_images", false));
        assertFalse(prefs().getBoolean("pref_receive_notifications", true));

        // a change made by code, not by a tap, is not stored
        noImages.setChecked(false);
        assertTrue(prefs().getBoolean("pref_no_images", false));
    }

    @Test
    public void downloadTogglesLandInTheirPreferencesAndShowOnReopen() {
        View root = FeatureScreens.open(SettingsDownloadPage.class, null).getRootView();
        tap(root.findViewById(R.id.cbAutoInstall));
        tap(root.findViewById(R.id.cbUninstallAutoDeletePkg));
        // Each tap turns its default-on setting off; auto_delete_pkg was not tapped and still
        // reads true.
        assertFalse(prefs().getBoolean("auto_install", true));
        assertFalse(prefs().getBoolean("pref_uninstall_auto_delete_pkg", true));
        assertTrue(prefs().getBoolean("auto_delete_pkg", true));

        // Reopening builds the page again from the stored values, so the toggles show what was
        // saved.
        root = FeatureScreens.open(SettingsDownloadPage.class, null).getRootView();
        assertFalse(((ToggleButton) root.findViewById(R.id.cbAutoInstall)).isChecked());
        assertTrue(((ToggleButton) root.findViewById(R.id.cbAutoDeletePkg)).isChecked());
    }

    @Test
    public void clearCacheDeletesCachedFilesAndSearchHistory() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Writes 300 and 200 bytes into a web image and an upgrade apk, so clearing has real files
        // to delete.
        File image = new File(AppUtils.getWebImagesDir(context), "a.png");
        File apk = new File(AppUtils.getUpgradeDir(context), "client.apk");
        FileOutputStream out = new FileOutputStream(image);
        out.write(new byte[300]);
        out.close();
        out = new FileOutputStream(apk);
        out.write(new byte[200]);
        out.close();
        prefs().edit().putString("search_history", "abc`xyz").commit();

        View root = FeatureScreens.open(SettingsCommonPage.class, null).getRootView();
        final View clear = root.findViewById(R.id.btnClearCache);
        clear.performClick();
        // The button stays disabled while clearing runs and is enabled again when it finishes,
        // which the wait uses as its completion signal.
        assertFalse(clear.isEnabled());
        assertTrue(FeatureScreens.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return clear.isEnabled();
            }
        }));
        assertFalse(image.exists());
        assertFalse(apk.exists());
        // Clearing the cache removes the search_history key entirely instead of leaving it empty.
        assertFalse(prefs().contains("search_history"));
    }

    @Test
    public void shortcutButtonAsksLauncherForMyGamesShortcut() {
        View root = FeatureScreens.open(SettingsCommonPage.class, null).getRootView();
        root.findViewById(R.id.btnShortCut).performClick();
        Intent sent = null;
        // Keeps the last matching broadcast if several were sent.
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction())) {
                sent = i;
            }
        }
        assertNotNull(sent);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.mygame_name), sent.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        // The shortcut's target intent must open MainActivity with launchmygamespage set.
        Intent target = sent.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals(MainActivity.class.getName(), target.getComponent().getClassName());
        assertTrue(target.getBooleanExtra("launchmygamespage", false));
    }
}
