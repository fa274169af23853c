/*
 * Groups static device helpers that all work through AccountGlobals.context: toasts, asset access,
 * free-space checks and a foreground test. A toast is wrapped in a ToastRunnable and handed to
 * TaskExecutor for the UI thread. The space checks turn StatFs block counts into megabytes and
 * compare them with the caller's need.
 */
package cn.lanvitor.biz.account.core.common;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.AssetManager;
import android.os.Environment;
import android.os.StatFs;

import cn.lanvitor.R;
import cn.lanvitor.lib.task.TaskExecutor;
import cn.lanvitor.biz.account.state.AccountGlobals;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class SystemUtils {

	/**
	 * Toast 消息
	 */
	public static void showToast(String msg) {
		// The one-argument form always shows the ERROR icon.
		showToast(msg, ToastType.ERROR);
	}

	/**
	 * Toast 消息提示
	 */
	public static void showToast(String msg, ToastType type) {
		// Only SUCCESS swaps in the tick icon; ERROR keeps this sigh default.
		int image = R.drawable.toast_icon_sigh;
		switch (type) {
			case SUCCESS:
				image = R.drawable.toast_icon_tick;
				break;
		}
		TaskExecutor.runOnUiThread(new ToastRunnable(msg, image));
	}

	public static InputStream openAsset(String file) throws IOException {
		AssetManager assetManager = AccountGlobals.context.getAssets();
		// The caller owns the returned stream and must close it; a missing asset throws
		// IOException.
		return assetManager.open(file);
	}

	/**
	 * 获取全局 Context
	 * @return 全局 Context
	 */
	public static Context getAppContext() {
		return AccountGlobals.context;
	}

	/**
	 * 检查系统内部存储空间是否足够
	 * @param needBlocks 需要的空间大小，以 MB 为单位
	 */
	public static boolean hasEnoughInternalStorage(int needBlocks) {
		double remainBlocks = getInternalAvailableMb();
		// The test is strict: exactly needBlocks MB free returns false.
		return remainBlocks > needBlocks;
	}

    /**
     * 获取系统内部可用空间，以 MB 为单位
     * @return 系统内部可用空间，以 MB 为单位
     */
    public static double getInternalAvailableMb() {
        String filesDir = AccountGlobals.context.getFilesDir().getPath();
        StatFs statFs = new StatFs(filesDir);
        long blockSize = statFs.getBlockSize();
        long availableBlocks = statFs.getAvailableBlocks();
        // The product is taken in long before dividing, so large volumes don't overflow int;
        // 262144 blocks of 4096 bytes give 1073741824 bytes, which is 1024.0 MB.
        return (availableBlocks * blockSize) / (1024.0 * 1024.0);
    }

	/**
	 * 检查系统外部存储空间是否足够
	 * @param needSize 需要的空间大小，以 MB 为单位
	 */
	public static boolean hasEnoughExternalStorage(int needSize) {
		File path = Environment.getExternalStorageDirectory();
		boolean isReadable = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		boolean isWritable = path.canWrite();
		// Short-circuiting means getExternalAvailableMb, and its StatFs, runs only when storage is
		// mounted and writable; the size test is strict as well.
		return isReadable && isWritable &&  (needSize < getExternalAvailableMb());
	}

    /**
     * 获取系统外部部可用空间，以 MB 为单位
     * @return 系统外部可用空间，以 MB 为单位
     */
    public static double getExternalAvailableMb() {
        File path = Environment.getExternalStorageDirectory();
        String availableCanonicalPath = path.getAbsolutePath();
        StatFs statFs = new StatFs(availableCanonicalPath);
        long blockSize = statFs.getBlockSize();
        long availableBlocks = statFs.getAvailableBlocks();
        return (availableBlocks * blockSize) / (1024.0 * 1024.0);
    }

	/**
	 * 检查 App 是否处于前台打开状态
	 * @return true：App处于前台状态，否则 App 处于后台
	 */
	public static boolean isAppInForeground(){
		ActivityManager am = (ActivityManager) AccountGlobals.context.getSystemService(Context.ACTIVITY_SERVICE);
		// Only the topmost task is fetched; the app counts as foreground when that task's base
		// activity belongs to this package, and an empty list gives false.
		List<ActivityManager.RunningTaskInfo> taskInfo = am.getRunningTasks(1);
		if(taskInfo.size() > 0){
			String packageName = AccountGlobals.context.getPackageName();
			if (taskInfo.get(0).baseActivity.getPackageName().equals(packageName)) {
				return true;
			}
		}
		return false;
	}

}
