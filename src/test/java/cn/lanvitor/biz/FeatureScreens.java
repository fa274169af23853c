package cn.lanvitor.biz;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import cn.lanvitor.app.NineGameClientApplication;
import cn.lanvitor.biz.base.web.BaseInflatedView;
import cn.lanvitor.lib.datadroid.requestmanager.Request;
import cn.lanvitor.net.service.NineGameRequestService;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * Test support: builds a feature page as MainActivity does, waits on the main looper, points the app
 * at a local API stand-in and runs the requests the app hands to its request manager.
 */
public final class FeatureScreens {

    private FeatureScreens() {
    }

    /**
     * Builds the page on a started Activity as MainActivity.switchToPage does (new Page(activity),
     * shown, then onLoadData(data)).
     */
    public static <T extends BaseInflatedView> T open(Class<T> pageClass, Object data) {
        NineGameClientApplication app = NineGameClientApplication.getInstance();
        if (app.getIconCache() == null) {
            // pages open only after the start's finishInit(), which sets up the icon cache rows use
            ReflectionHelpers.callInstanceMethod(app, "initIconCache");
        }
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        try {
            T page = pageClass.getConstructor(Context.class).newInstance(activity);
            activity.setContentView(page.getRootView());
            page.onLoadData(data);
            shadowOf(Looper.getMainLooper()).idle();
            return page;
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper until the condition holds or 20 s pass (a loaded machine); returns the last result. */
    public static boolean await(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 20000;
        try {
            while (!condition.call() && System.currentTimeMillis() < end) {
                Thread.sleep(20);
                // one frame of the UI clock per round, so frame callbacks (layout) and short delays run
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            }
            return condition.call();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Starts an API stand-in on 127.0.0.1 that answers path with reply and records "query|body" of
     * each call, and points the app at it (pref_setting_client_api_host).
     */
    public static HttpServer startApiServer(String path, final String reply, final List<String> seen) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        server.createContext(path, new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                InputStream in = ex.getRequestBody();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                for (int n; (n = in.read(buf)) > 0;) {
                    body.write(buf, 0, n);
                }
                seen.add(ex.getRequestURI().getRawQuery() + "|" + body.toString("UTF-8"));
                byte[] out = reply.getBytes("UTF-8");
                ex.sendResponseHeaders(200, out.length);
                OutputStream os = ex.getResponseBody();
                os.write(out);
                os.close();
            }
        });
        server.start();
        NineGameClientApplication.getInstance().getPrefs().edit()
                .putString("pref_setting_client_api_host", "http://127.0.0.1:" + server.getAddress().getPort()).commit();
        return server;
    }

    /**
     * Waits for a request of the type that the app handed to its request manager (which starts
     * NineGameRequestService with it); null if none came.
     */
    public static Intent awaitRequest(final int type) {
        final Intent[] found = new Intent[1];
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                if (found[0] == null) {
                    found[0] = sentRequest(type);
                }
                return found[0] != null;
            }
        });
        return found[0];
    }

    /** The request of the type already handed to the request manager, without waiting; null if none. */
    public static Intent sentRequest(int type) {
        Intent next;
        while ((next = nextStartedService(NineGameRequestService.class)) != null) {
            Request request = next.getParcelableExtra(cn.lanvitor.lib.datadroid.e.RequestService.EXTRA_REQUEST);
            if (request != null && request.getRequestType() == type) {
                return next;
            }
        }
        return null;
    }

    /**
     * Runs a captured request through the app's request service. It is run on the main thread
     * because Robolectric's ResultReceiver.send calls back on the sending thread, while on a device
     * the reply reaches the listeners on the main thread.
     */
    public static void runInRequestService(Intent sent) {
        NineGameRequestService service = Robolectric.buildService(NineGameRequestService.class, sent).create().get();
        service.process(service, (Request) sent.getParcelableExtra(cn.lanvitor.lib.datadroid.e.RequestService.EXTRA_REQUEST),
                (android.os.ResultReceiver) sent.getParcelableExtra(cn.lanvitor.lib.datadroid.e.RequestService.EXTRA_RECEIVER));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The next started-service intent for this service class, skipping others; null if none. */
    public static Intent nextStartedService(Class<?> serviceClass) {
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (serviceClass.getName().equals(next.getComponent().getClassName())) {
                return next;
            }
        }
        return null;
    }
}
