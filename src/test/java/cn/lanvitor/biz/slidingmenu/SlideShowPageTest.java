/*
 * Checks the full-screen slideshow page. It builds one page per URL in a JSON-encoded list, starts
 * at the given index, downloads each image once into the image cache directory, and shows it from
 * the cache when the page is opened again. A local server answers every path under /img/ with a
 * fixed body and logs each hit, so the hit count tells how many downloads happened. A second test
 * opens the page with an empty list and expects no pages and no indicator dots.
 */
package cn.lanvitor.biz.slidingmenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import cn.lanvitor.R;
import cn.lanvitor.biz.FeatureScreens;
import cn.lanvitor.biz.util.AppUtils;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** J20: the full-screen slideshow pages the given images, downloads each once into the image cache. */
@RunWith(RobolectricTestRunner.class)
public class SlideShowPageTest {

    private HttpServer server;
    /**
     * One entry per request the server gets under /img/. The count proves each image is fetched
     * only once across both openings.
     */
    private final List<String> hits = new CopyOnWriteArrayList<String>();

    @Before
    public void startServer() throws Exception {
        server = FeatureScreens.startApiServer("/img/", "IMAGE", hits);
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void imagesAreDownloadedOnceAndShownFromCache() throws Exception {
        // The server binds a free port at start, so the image URLs are built from its bound
        // address.
        String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/img/";
        // as the JS bridge's showSlideShow passes it on
        final JSONObject data = new JSONObject().put("index", 1)
                .put("imageUrl", "[\"" + base + "shot_a.png\",\"" + base + "shot_b.png\"]");
        // An index of 1 must select the second of the two images.
        SlideShowPage page = FeatureScreens.open(SlideShowPage.class, data);
        ViewPager pager = (ViewPager) page.getRootView().findViewById(R.id.viewPager);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());

        // The cache files take the last path segment of their URL as their name, so the two images
        // map to shot_a.png and shot_b.png.
        File cache = AppUtils.getImageCacheDir(RuntimeEnvironment.getApplication());
        final File a = new File(cache, "shot_a.png");
        final File b = new File(cache, "shot_b.png");
        assertTrue(FeatureScreens.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return a.exists() && b.exists();
            }
        }));
        // Exactly two hits: one per image, with none repeated.
        assertEquals(2, hits.size());
        // The download's temporary file must not remain once the final file exists.
        assertTrue(!new File(cache, "shot_a.png.tmp").exists());
        final ImageView shown = (ImageView) pager.getChildAt(0).findViewById(R.id.image);
        assertTrue(FeatureScreens.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // A tag of Boolean.FALSE on the image view is what the test waits for as the sign
                // that its image was set.
                return Boolean.FALSE.equals(shown.getTag());
            }
        }));

        // The first page is released before reopening. A fresh copy of the JSON is passed so the
        // second page gets its own object.
        page.onRelease();
        SlideShowPage again = FeatureScreens.open(SlideShowPage.class, new JSONObject(data.toString()));
        final ImageView cached = (ImageView) ((ViewPager) again.getRootView().findViewById(R.id.viewPager))
                .getChildAt(0).findViewById(R.id.image);
        assertTrue(FeatureScreens.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return Boolean.FALSE.equals(cached.getTag());
            }
        }));
        // Still two hits after the second opening, so both images came from the cache files.
        assertEquals("cached images are not fetched again", 2, hits.size());
    }

    @Test
    public void emptyImageListOpensWithNoDots() throws Exception {
        SlideShowPage page = FeatureScreens.open(SlideShowPage.class,
                new JSONObject().put("index", 0).put("imageUrl", "[]"));
        assertEquals(0, ((ViewPager) page.getRootView().findViewById(R.id.viewPager)).getAdapter().getCount());
        // With no images, the indicator holds no child views at all.
        assertEquals(0, ((SlideShowPageIndicator) page.getRootView().findViewById(R.id.pageIndicator)).getChildCount());
    }
}
