/*
 * Copies a packaged apk into the Download folder of external storage and registers an installed
 * package with the same name in the shadow package manager. It then opens the space-manager page
 * and polls its adapter until one row matches that file as installed, with its version and byte
 * size.
 */
package cn.lanvitor.biz.download3;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;

import cn.lanvitor.app.NineGameClientApplication;
import cn.lanvitor.biz.FeatureScreens;
import cn.lanvitor.model.pojo.AppItemInfo;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The space manager lists the apks in the device's storage: name, installed or not, version, size. */
@RunWith(RobolectricTestRunner.class)
public class PkgsPageTest {

    @Test
    public void listsApksInStorage() throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "Download");
        // Creates the folder the copy below writes into; a false return when the folder already
        // exists is ignored.
        dir.mkdirs();
        // a package archive of the file stand-in (cn.example.blocks 1.4.2), installed at its version
        File apk = new File(dir, "g1002.apk");
        // Files.copy without a replace option throws if the target exists, so each run needs an
        // empty storage directory.
        Files.copy(PkgsPageTest.class.getResourceAsStream("/files/apk/g1002.apk"), apk.toPath());
        PackageInfo installed = new PackageInfo();
        // The installed package name matches the archive's, which is what should make the row
        // carry the installed label.
        installed.packageName = "cn.example.blocks";
        installed.versionCode = 142;
        installed.applicationInfo = new ApplicationInfo();
        installed.applicationInfo.packageName = installed.packageName;
        shadowOf(NineGameClientApplication.getInstance().getPackageManager()).installPackage(installed);

        final PkgsPage page = FeatureScreens.open(PkgsPage.class, null);
        final List<String> shown = new ArrayList<String>();
        // The adapter can still be null while the page loads, so each poll rebuilds the list from
        // nothing; shown lives outside the lambda so the failure message prints the last poll.
        assertTrue("shown: " + shown, FeatureScreens.await(() -> {
            shown.clear();
            for (Object item : page.adapter == null ? new ArrayList<Object>() : page.adapter.getItems()) {
                shown.add(((AppItemInfo) item).name + " " + ((AppItemInfo) item).title);
            }
            // The expected row has the file name as its name and a title joining the installed
            // label, the version and apk.length() bytes with "  |  ", so the size follows the
            // copied file and is not a fixed number.
            return shown.contains("方块消消乐.apk 已安装  |  V1.4.2  |  " + apk.length() + "B");
        }));
    }
}
