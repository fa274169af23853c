/*
 * Checks how promote-splash rules are downloaded and kept. A rule JSON gives a show count, a show
 * mode, a time window and a list of images. The splash counts as available only once its images
 * are stored under the app's files directory. The first test leaves a rule in prefs and has the
 * push service's trigger 1008 take it up. It then checks the saved file, the cleared pref, and
 * that show mode 1 stops once the install's splash was shown. The other tests call
 * downloadPromoteSplash directly, once for an image the server lacks and once for an image whose
 * first answer breaks off.
 */
package cn.lanvitor.biz.splash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import cn.lanvitor.app.NineGameClientApplication;
import cn.lanvitor.biz.FeatureScreens;
import cn.lanvitor.system.service.NotificationsPushService;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

/** J35: a promote-splash rule is fetched with its images by the push service and decides when the splash shows. */
@RunWith(RobolectricTestRunner.class)
public class SplashManagerTest {

    private HttpServer server;
    private final List<String> hits = new CopyOnWriteArrayList<String>();
    /**
     * Taken once per test instance and written into SplashManager's static field before each test,
     * so the manager and the test share prefs and the files directory.
     */
    private final NineGameClientApplication app = NineGameClientApplication.getInstance();

    @Before
    public void startServer() throws Exception {
        // SplashManager keeps the application of its first use; Robolectric makes a new one per test
        ReflectionHelpers.setStaticField(SplashManager.class, "app", app);
        // Only /img/promo.png is served, with a nine-byte body. Other paths find no context, and
        // so fail, unless a test adds one.
        server = FeatureScreens.startApiServer("/img/promo.png", "PNG-BYTES", hits);
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /**
     * Builds a rule with showNum 3, show mode 1, a time window wide enough to cover the run, and
     * one image at the given path on the local server, named Promo for game 9.
     */
    private String rule(String image) {
        return "{\"showNum\":3,\"showMode\":1,\"startTime\":\"2000-01-01 00:00:00\",\"endTime\":\"2099-12-31 23:59:59\","
                + "\"list\":[{\"url\":\"http://127.0.0.1:" + server.getAddress().getPort() + image
                + "\",\"urlType\":1,\"code\":\"c1\",\"name\":\"Promo\",\"gameId\":9}]}";
    }

    @Test
    public void fetchedRuleShowsSplashOncePerInstall() throws Exception {
        // The rule waits in prefs under this key until the push service handles trigger 1008.
        app.getPrefs().edit().putString("prefs_key_new_promote_splash_data", rule("/img/promo.png")).commit();
        ServiceController<NotificationsPushService> service = Robolectric.buildService(NotificationsPushService.class).create();
        try {
            // The image download does not finish before trigger returns, so the test polls
            // isSplashAvailable.
            service.get().trigger(1008);
            assertTrue(FeatureScreens.await(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return SplashManager.isSplashAvailable();
                }
            }));
        } finally {
            // Destroyed in finally, so the service does not outlive a failed wait.
            service.destroy();
        }
        List<AssistantTag> splashes = SplashManager.getSplashList();
        assertEquals(1, splashes.size());
        assertEquals("Promo", splashes.get(0).name);
        // The rule's first image is stored as splash_res/promote_splash_0 under the files
        // directory.
        assertEquals(new File(app.getFilesDir(), "splash_res/promote_splash_0").getPath(), splashes.get(0).filePath);
        // 9 is the byte length of PNG-BYTES, so the whole body was written.
        assertEquals(9, new File(splashes.get(0).filePath).length());
        // Taking the rule removes its pending copy from prefs.
        assertFalse(app.getPrefs().contains("prefs_key_new_promote_splash_data"));

        // show mode 1: once shown after this install, no more
        app.getPrefs().edit().putBoolean("prefs_key_new_install_promote_splash_is_shown", true).commit();
        assertFalse(SplashManager.isSplashAvailable());
    }

    @Test
    public void ruleWhoseImageFailsIsNotTaken() {
        // No context serves missing.png, so this image's download fails.
        String data = rule("/img/missing.png");
        SplashManager.downloadPromoteSplash(data);
        final File pending = new File(app.getFilesDir(), "splash_res.last");
        // After the failure, the show count must be back to -1, the splash disabled, and no
        // splash_res.last file left behind.
        assertTrue(FeatureScreens.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return SplashManager.getShowNum() == -1 && !SplashManager.isEnabled() && !pending.exists();
            }
        }));
        assertFalse(SplashManager.isSplashAvailable());
        assertEquals(-1, SplashManager.getShowNum());
    }

    @Test
    public void imageCutOffOnceIsSavedWhole() throws Exception {
        final AtomicInteger tries = new AtomicInteger();
        // The handler breaks only on the first request, counted by tries. Every later request
        // receives the full nine bytes.
        server.createContext("/img/cut.png", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                // A length of 0 makes the body chunked, so no length header tells the client in
                // advance that the first answer is short.
                ex.sendResponseHeaders(200, 0);
                OutputStream os = ex.getResponseBody();
                if (tries.getAndIncrement() == 0) {
                    // the first answer breaks off after four bytes
                    os.write("PNG-".getBytes("UTF-8"));
                    os.flush();
                    throw new IOException("connection dropped");
                }
                os.write("PNG-BYTES".getBytes("UTF-8"));
                os.close();
            }
        });
        // The rule is handed straight in, bypassing prefs and the push service.
        SplashManager.downloadPromoteSplash(rule("/img/cut.png"));
        assertTrue(FeatureScreens.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return SplashManager.isSplashAvailable();
            }
        }));
        List<AssistantTag> splashes = SplashManager.getSplashList();
        // The saved file must hold the whole second answer, not the four bytes of the broken one.
        assertEquals("PNG-BYTES", new String(Files.readAllBytes(new File(splashes.get(0).filePath).toPath()), "UTF-8"));
    }
}
