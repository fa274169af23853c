/*
 * Drives a fully set-up MainActivity under Robolectric and checks what it shows in response to app
 * calls: an account toast popup, the upgrade dialog after a version check, tab switches requested
 * by a page's WebView through a JS prompt, and the download manager's delete confirmation. setUp
 * starts StandInServers, points the app at them, builds the icon cache and marks the app ready
 * before building the activity, so each test sees its pages instead of being sent back to the
 * splash. Because the UI reacts asynchronously, tests poll with FeatureScreens.await, and tearDown
 * stops the servers after each test.
 */
package cn.lanvitor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.lanvitor.R;
import cn.lanvitor.app.NineGameClientApplication;
import cn.lanvitor.biz.FeatureScreens;
import cn.lanvitor.biz.base.ui.UpgradeMessageDialog;
import cn.lanvitor.biz.util.AppUtils;
import cn.lanvitor.biz.webpage.GameCalendarPage;
import cn.lanvitor.biz.webpage.GiftPage;
import cn.lanvitor.model.db.DaoFactory;
import cn.lanvitor.model.db.DownloadDao;
import cn.lanvitor.model.pojo.DownloadRecord;
import cn.lanvitor.stubs.StandInServers;
import cn.lanvitor.system.service.UpgradeService;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/**
 * What MainActivity shows on the app's messages: an account toast, the upgrade prompt, a page's JS switchTab,
 * the download manager's delete prompt.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityPromptsTest {

    private NineGameClientApplication app;
    /**
     * Started for each test in setUp and stopped in tearDown; the app is pointed at it before the
     * activity exists.
     */
    private StandInServers servers;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        app = NineGameClientApplication.getInstance();
        servers = StandInServers.start();
        servers.pointAppAt(app);
        // MainActivity shows its pages once the app is ready (finishInit)
        ReflectionHelpers.callInstanceMethod(app, "initIconCache");
        ReflectionHelpers.setField(app, "appReady", true);
        // Built only after appReady is set; an activity created before that finishes and starts
        // UserGuideActivity, as UserGuideActivityTest checks.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        servers.stop();
    }

    @Test
    public void accountToastShowsItsText() {
        // as ChangePasswordPage calls it: icon, duration 0, Gravity.CENTER
        app.showAccountToast("新密码两次输入不一致", null, R.drawable.toast_icon_sigh, 0, Gravity.CENTER);
        // The toast is a PopupWindow, so the test waits for the application's latest popup to
        // exist and be showing before reading its content view.
        assertTrue(FeatureScreens.await(() -> popup() != null && popup().isShowing()));
        View toast = popup().getContentView();
        assertEquals("新密码两次输入不一致", ((TextView) toast.findViewById(R.id.title1)).getText().toString());
        // With an icon resource passed in, the image view is expected to be visible next to the
        // text.
        assertEquals(View.VISIBLE, toast.findViewById(R.id.image).getVisibility());
    }

    /**
     * Reads the most recent PopupWindow recorded by Robolectric's application shadow; this is null
     * until one has been shown.
     */
    private static PopupWindow popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    @Test
    public void newerClientVersionBringsUpTheUpgradePrompt() {
        main.checkNewVersion(true);
        // awaitRequest blocks until the check has queued request 1501, and runInRequestService
        // executes it so the version answer reaches the activity.
        FeatureScreens.runInRequestService(FeatureScreens.awaitRequest(1501));
        assertTrue(FeatureScreens.await(() -> ShadowDialog.getLatestDialog() instanceof UpgradeMessageDialog
                && ShadowDialog.getLatestDialog().isShowing()));
        Dialog prompt = ShadowDialog.getLatestDialog();
        // Clicking the second message-box button accepts the upgrade, which the next lines verify
        // through the started service.
        prompt.findViewById(R.id.messageBoxBtn2).performClick();
        Intent upgrade = FeatureScreens.nextStartedService(UpgradeService.class);
        // Only the path tail is checked, so the host and port the servers use do not matter.
        assertTrue(upgrade.getStringExtra("appUrl").endsWith("/apk/client.apk"));
    }

    @Test
    public void switchTabLoadsTheChosenTab() {
        AppUtils.switchToPage("gift", null, (String) null);
        // The page opened through AppUtils appears asynchronously, hence the await before casting
        // it.
        assertTrue(FeatureScreens.await(() -> main.getCurrentPage() instanceof GiftPage));
        GiftPage gift = (GiftPage) main.getCurrentPage();
        // The ViewPager holds one WebView per tab; child 0 is the first tab's page, which sends
        // the switchTab call.
        final ViewGroup pager = (ViewGroup) gift.findViewById2(R.id.viewPager);
        switchToThirdTab((WebView) pager.getChildAt(0));
        assertTrue(FeatureScreens.await(() -> loaded(pager, "/gift-3.html")));
        // Item 2 is zero-based, so it is the third tab, matching the index sent by
        // switchToThirdTab.
        assertEquals(2, ((android.support.v4.view.ViewPager) pager).getCurrentItem());
    }

    @Test
    public void switchTabOnAJustOpenedActivityPageLoadsTheChosenTab() {
        // Same flow as the gift test but on a page opened just before the call, so the switch must
        // still load the target tab.
        AppUtils.switchToPage("activity", null, (String) null);
        assertTrue(FeatureScreens.await(() -> main.getCurrentPage() instanceof cn.lanvitor.biz.activitypage.MainPage));
        final ViewGroup pager = (ViewGroup) main.getCurrentPage().findViewById2(R.id.viewPager);
        switchToThirdTab((WebView) pager.getChildAt(0));
        assertTrue(FeatureScreens.await(() -> loaded(pager, "/activity/scoreboard.html")));
        assertEquals(2, ((android.support.v4.view.ViewPager) pager).getCurrentItem());
    }

    @Test
    public void gameCalendarOpenedWithoutUrlLoadsItsFirstTab() {
        AppUtils.switchToPage("game_calendar", null, (String) null);
        assertTrue(FeatureScreens.await(() -> main.getCurrentPage() instanceof GameCalendarPage));
        final ViewGroup pager = (ViewGroup) main.getCurrentPage().findViewById2(R.id.viewPager);
        // No URL is passed, so the calendar page has to load its first tab's page by itself.
        assertTrue(FeatureScreens.await(() -> loaded(pager, "/netgame/event-1.html")));
    }

    private static void switchToThirdTab(WebView first) {
        String call = "{\"clz\":\"NineGameClient\",\"method\":\"switchTab\",\"args\":{\"index\":2}}";
        // Mimics the page calling prompt() with bridge JSON; the JsPromptResult callback does
        // nothing because the answer is not checked here.
        shadowOf(first).getWebChromeClient().onJsPrompt(first, null, call, "", new JsPromptResult(r -> { }));
    }

    @Test
    public void downloadManagerRowDeletesItsRecordAfterAsking() throws Exception {
        // A real file is created so the delete can be checked by its disappearance after
        // confirmation.
        File apk = new File(app.getFilesDir(), "del.apk");
        apk.createNewFile();
        DownloadDao dao = DaoFactory.getDao(DownloadDao.class);
        // Id 802 and the package name are the keys findRecord uses at the end, and the file path
        // ties the record to the apk above.
        dao.insertRecord(new DownloadRecord(802, "com.example.del", "Del Game", "1.0", 3, "http://127.0.0.1:9/d.apk",
                apk.getPath(), "", "", "", 0L, 2048L, 2, 100, -1, "rpg", 0, "", 12, null, 0, 802));
        AppUtils.switchToPage("download_upgrade", null, (String) null);
        // The downloaded list is awaited until it shows exactly the one inserted row.
        assertTrue(FeatureScreens.await(() -> main.findViewById(R.id.lvDownloaded) != null
                && ((ViewGroup) main.findViewById(R.id.lvDownloaded)).getChildCount() == 1));
        View row = ((ViewGroup) main.findViewById(R.id.lvDownloaded)).getChildAt(0);
        row.findViewById(R.id.item).performClick();
        // Clicking the row expands its actions; a height above zero shows the slide-in has been
        // laid out before it is clicked.
        assertTrue("actions slide in", FeatureScreens.await(() -> row.findViewById(R.id.expandable).getHeight() > 0));
        row.findViewById(R.id.expandable).performClick();
        assertTrue(FeatureScreens.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        // Confirming with the second button removes both the record and its file, after which the
        // list shows its empty notice.
        ShadowDialog.getLatestDialog().findViewById(R.id.messageBoxBtn2).performClick();
        assertTrue("empty list shown", FeatureScreens.await(() -> main.findViewById(R.id.tvEmptyListNotice).isShown()));
        assertNull(dao.findRecord(802, "com.example.del"));
        assertFalse(apk.exists());
    }

    /**
     * True when any tab's WebView last loaded a URL ending with page; children that have loaded
     * nothing are skipped, so the check does not depend on which pager position holds the tab.
     */
    private static boolean loaded(ViewGroup pager, String page) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            String url = shadowOf((WebView) pager.getChildAt(i)).getLastLoadedUrl();
            if (url != null && url.endsWith(page)) {
                return true;
            }
        }
        return false;
    }
}
