/*
 * Builds an AppItemInfo for an APK file on disk, or returns null. It first gets the
 * ApplicationInfo by calling PackageParser through reflection, and falls back to
 * getPackageArchiveInfo if that fails. A reflectively built AssetManager then loads the archive's
 * own resources so its icon and label can be read. getInstallState compares the archive's version
 * code with the installed package to set the install state. Any exception is logged and gives
 * null, and System.gc runs after every attempt.
 */
package cn.lanvitor.biz.download3;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

import cn.lanvitor.R;
import cn.lanvitor.model.pojo.AppItemInfo;
import cn.lanvitor.module.debug.Logger;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class ApkUtils {

	public static AppItemInfo buildApkInfo(Context context, String filePath)
			 {
		File file = new File(filePath);

		if (!file.exists()) {
			return null;
		}

		// The extension check ignores case, so "Game.APK" passes.
		if (!filePath.toLowerCase().endsWith(".apk")) {
			return null;
		}

		AppItemInfo appInfo = null;

		try {
			String PATH_PackageParser = "android.content.pm.PackageParser";
            PackageManager pm ;
            PackageInfo pkgInfo ;
                    ApplicationInfo applicationInfo ;
			// PackageParser is reached by reflection. If the running platform lacks the String
			// constructor or this parsePackage signature, the lookup throws and the platform's
			// public archive reader gives the application info instead.
			try {
			Class<?> pkgParserCls = Class.forName(PATH_PackageParser);
			Object pkgParser = pkgParserCls.getConstructor(String.class)
					.newInstance(filePath);
			DisplayMetrics metricsa = new DisplayMetrics();
			metricsa.setToDefaults();

		// Flag 0 asks parsePackage for no optional parts of the package.
		final int	flag = 0;

			Method pkgParser_parsePackageMtd = pkgParserCls.getDeclaredMethod(
					"parsePackage", File.class, String.class,
					DisplayMetrics.class, int.class);
			Object pkgpk = pkgParser_parsePackageMtd.invoke(pkgParser,
					new File(filePath), filePath, metricsa, flag);

			if (pkgpk == null) {
				return null;
			}

			Field appInfoFld = pkgpk.getClass().getDeclaredField(
					"applicationInfo");

			if (appInfoFld.get(pkgpk) == null) {
				return null;
			}
             applicationInfo = (ApplicationInfo) appInfoFld.get(pkgpk);
			} catch (ReflectiveOperationException e) {
				applicationInfo = context.getPackageManager().getPackageArchiveInfo(filePath, 0).applicationInfo;
			}

			// 通过 AssetManager 加载安装包自身的资源
			String PATH_AssetManager = "android.content.res.AssetManager";
			// A fresh AssetManager with the archive added through addAssetPath resolves resource
			// ids against the APK itself. The icon and labelRes ids in ApplicationInfo belong to
			// that archive, not to this app.
			Class<?> assetMagCls = Class.forName(PATH_AssetManager);
			Object assetMag = assetMagCls.newInstance();
			Method assetMag_addAssetPathMtd = assetMagCls.getDeclaredMethod(
					"addAssetPath", String.class);
			assetMag_addAssetPathMtd.invoke(assetMag, filePath);

			Class<Resources> resCls = Resources.class;
			// The Resources constructor is looked up by the runtime classes of this context's
			// display metrics and configuration, and the same objects are passed to it.
			Constructor<Resources> resCt = resCls.getConstructor(
					assetMag.getClass(), context.getResources()
							.getDisplayMetrics().getClass(), context
							.getResources().getConfiguration().getClass());
			Resources res = resCt.newInstance(assetMag,
					context.getResources().getDisplayMetrics(), context
							.getResources().getConfiguration());

			pm = context.getPackageManager();
			 pkgInfo = pm.getPackageArchiveInfo(filePath,
					PackageManager.GET_ACTIVITIES);
			appInfo = new AppItemInfo();

			if (applicationInfo == null) {
				return null;
			}

			Drawable icon;
			if (applicationInfo.icon != 0) {
				try {
					icon = res.getDrawable(applicationInfo.icon);
				} catch (Throwable e) {
					icon = res.getDrawable(R.drawable.icon);
				}
			} else {
				icon = res.getDrawable(R.drawable.icon);
			}

			appInfo.setIcon(icon);
			
			String t;
			// Label order is labelRes from the archive, then loadLabel, then the file name up to
			// its last dot. For example "/sdcard/game.apk" gives "game", which becomes "game.apk"
			// below.
			if (applicationInfo.labelRes != 0) {
				t = (String) res.getText(applicationInfo.labelRes);
			} else {
				t = applicationInfo.loadLabel(pm).toString();
				if (t == null || "".equals(t)) {
					String fileName = file.getName();
					t =  fileName.substring(0, fileName.lastIndexOf("."));
				}
			}
			appInfo.setName(t + ".apk");
			appInfo.setPackageName(applicationInfo.packageName);
			
			if (pkgInfo != null) {
				// The path field receives the archive's versionName.
				appInfo.setPath(pkgInfo.versionName);
				appInfo.setVersionCode(pkgInfo.versionCode);
				// Progress holds the install state from getInstallState: 0 sets installed to true,
				// 1 sets it to false, and 2 leaves it unchanged.
				appInfo.setProgress(getInstallState(pm, appInfo.packageName,
						appInfo.getVersionCode()));

				if (0 == appInfo.getProgress()) {
					appInfo.setInstalled(true);
				} else if (1 == appInfo.getProgress()) {
					appInfo.setInstalled(false);
				}
			}

			appInfo.setSize(file.length());
			appInfo.setUrl(filePath);

		} catch (Exception e) {
			Logger.error(e);
			appInfo = null;
		} finally {
			System.gc();
		}
		return appInfo;
	}

	/**
	 * @return 0 已安装且版本不低于安装包, 1 未安装, 2 已安装但版本低于安装包
	 */
	public static int getInstallState(PackageManager pm, String pkgName,
			int verCode) {
		try {
			PackageInfo pi = pm
					.getPackageInfo(pkgName, PackageManager.GET_UNINSTALLED_PACKAGES);
			if (pi == null) {
				return 1;
			} else {
				String mPkgName = pi.packageName;
				int mVerCode = pi.versionCode;
				// A package whose returned name differs from the requested one counts as not
				// installed (1). A lookup that throws, such as for an unknown package, also falls
				// through to 1.
				if (pkgName.equals(mPkgName)) {
					// Example: archive version 5 with installed version 5 or 7 gives 0, and with
					// installed version 3 gives 2.
					if (verCode == mVerCode) {
						// 应用已存在, 且版本一样
						return 0;
					} else if (verCode > mVerCode) {
						// 应用已存在, 但版本好像比当前低
						return 2;
					} else {
						// 已安装的版本更高
						return 0;
					}
				} else {
					return 1;
				}
			}
		} catch (Exception e) {
		}
		return 1;
	}
}
