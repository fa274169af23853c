/*
 * Inserts one download record, updates its progress, opens the download page through
 * FeatureScreens and polls until the game's name appears among the page's text views.
 */
package cn.lanvitor.biz.download2;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.lanvitor.biz.FeatureScreens;
import cn.lanvitor.model.db.DaoFactory;
import cn.lanvitor.model.db.DownloadDao;
import cn.lanvitor.model.pojo.DownloadRecord;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The "my games" download list shows the stored downloads with their state (J8). */
@RunWith(RobolectricTestRunner.class)
public class DownloadUpgradePageTest {

    /**
     * Walks the view tree depth first and collects the text of each non-empty TextView. A view
     * that is both a TextView and a ViewGroup passes both checks.
     */
    static void texts(View v, List<String> into) {
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) into.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), into);
        }
    }

    @Test
    public void downloadListShowsStoredDownloads() throws Exception {
        DownloadDao dao = DaoFactory.getDao(DownloadDao.class);
        dao.insertRecord(new DownloadRecord(801, "com.example.listed", "Listed Game", "1.0", 3, "http://127.0.0.1:9/l.apk",
                "/tmp/l.apk", "", "", "", 0L, 2048L, 2, 100, -1, "rpg", 0, "", 11, null, 0, 801));
        // The progress is set to 1024 of 2048 with state 2 after the insert, so the page shows a
        // partly done record.
        dao.updateRecord(801, "com.example.listed", 1024L, 2048L, 2);

        final DownloadUpgradePage page = FeatureScreens.open(DownloadUpgradePage.class, null);
        final List<String> shown = new ArrayList<String>();
        boolean listed = FeatureScreens.await(() -> {
            // The list is cleared on each poll, so the failure message shows only the last walk
            // and not repeated texts.
            shown.clear();
            texts(page.getRootView(), shown);
            return shown.contains("Listed Game");
        });
        assertTrue("shown: " + shown, listed);
    }
}
