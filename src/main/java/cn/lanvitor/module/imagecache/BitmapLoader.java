package cn.lanvitor.module.imagecache;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import cn.lanvitor.R;
import cn.lanvitor.app.NineGameClientApplication;
import cn.lanvitor.biz.base.ui.RecyclableBitmapDrawable;
import cn.lanvitor.biz.util.AppUtils;
import cn.lanvitor.biz.util.NativeUtil;
import cn.lanvitor.lib.json.BitmapUtil;
import cn.lanvitor.lib.task.TaskExecutor;
import cn.lanvitor.module.debug.Logger;

/**
 * 图片加载器
 *
 * @desc 封装系统解码、缩放、Bitmap内存缓存使用，另外多攒一级 内存 -> 本地存储 -> 网络
 */
public class BitmapLoader {

    /**
     * 显示图标背景
     *
     * @see #displayIcon(android.widget.ImageView, String, int)
     */
    public static void displayIcon(View imageView, String url, int defaultResId) {
        // Icons are square. Both sides come from one dimension resource, so the cache key holds
        // the same pixel size twice.
        final Context context = NineGameClientApplication.getInstance();
        final int wh = context.getResources().getDimensionPixelSize(R.dimen.game_icon_width_height);
        displayBackground(imageView, url, wh, wh,
                context.getResources().getDimensionPixelSize(R.dimen.mygame_draw_round_rect), defaultResId);
    }

    /**
     * 显示图标
     *
     * @param imageView
     * @param url
     * @param defaultResId
     */
    public static void displayIcon(ImageView imageView, String url, int defaultResId) {
        // Same sizing as the background variant, but the result goes into the image rather than
        // the background.
        final Context context = NineGameClientApplication.getInstance();
        final int wh = context.getResources().getDimensionPixelSize(R.dimen.game_icon_width_height);
        displayImage(imageView, url, wh, wh,
                context.getResources().getDimensionPixelSize(R.dimen.mygame_draw_round_rect), defaultResId);
    }

    /**
     * 显示背景
     *
     * @param view         显示背景的view
     * @param url          图片地址
     * @param width        显示像素尺寸
     * @param height       显示像素尺寸
     * @param defaultResId 加载前默认背景
     * @see #load(String, LoadListener, int, int, float)
     */
    public static void displayBackground(View view, String url, int width, int height, float roundCorner,
                                         int defaultResId) {
        // The default shows first. A cache hit replaces it at once; a miss leaves it until the
        // listener sets the loaded drawable on the main thread.
        view.setBackgroundResource(defaultResId);
        RecyclableBitmapDrawable bd = BitmapLoader.load(url, new ViewBackgroundTarget(view), width, height, roundCorner);
        if (bd != null) {
            view.setBackgroundDrawable(bd);
        }
    }

    /**
     * 显示图片
     *
     * @param imageView the target image view
     * @param url       the target image url
     * @param w         the image view width
     * @param h         the image view height
     * @param defResId  the default res id
     * @see #load(String, LoadListener, int, int, float)
     */
    public static void displayImage(ImageView imageView, String url, int w, int h, float roundCorner, int defResId) {
        // As with backgrounds, the default is set first, then either the cached drawable or a
        // later callback replaces it.
        imageView.setImageResource(defResId);
        RecyclableBitmapDrawable bd = BitmapLoader.load(url, new ImageViewTarget(imageView), w, h, roundCorner);
        if (bd != null) {
            imageView.setImageDrawable(bd);
        }
    }

    /**
     * 静默加载，后台线程加载完成后会尝试回调
     *
     * @see #load(String, LoadListener, int, int, float, boolean)
     */
    public static RecyclableBitmapDrawable load(final String uri, final LoadListener listener, final int w,
                                                final int h, float roundCorner) {
        return load(uri, listener, w, h, roundCorner, false);
    }

    public static RecyclableBitmapDrawable load(final String uri, final LoadListener listener, final int w,
                                                final int h, float roundCorner, boolean masked) {
        // An empty or null URL starts no task and gets no callback, so the caller keeps its
        // default image.
        if (TextUtils.isEmpty(uri)) {
            return null;
        }

        final NineGameClientApplication application = NineGameClientApplication.getInstance();
        // In no-image mode nothing is loaded and the listener is never called.
        boolean noImageMode = application.getPrefs().getBoolean("pref_no_images", false);
        if (noImageMode) {
            // 用户打开了无图模式
            return null;
        }

        // 首先尝试从内存中取
        BitmapMemoryCache cache = application.getIconCache();
        final String key = buildCacheKey(uri, w, h);
        RecyclableBitmapDrawable drawable = cache.get(key);
        // A cached drawable that is no longer in use counts as a miss and is loaded again.
        if (drawable == null || !drawable.isInUse()) {
            Logger.debug("BitmapCache#load from mem: %s , %s", uri, drawable);
            // 内存中不存在，实例化延迟读取任务
            TaskExecutor.execute(
                    new LoadTask(application, uri, w, h, roundCorner, masked, cache, key, listener));
            drawable = null;
        } else {
            // 内存中存在，不需要调用listener.onLoaded方法，直接返回
        }
        // This is non-null only on a cache hit, and in that case the listener is not called.
        return drawable;
    }

    /**
     * 获取缓存的key
     *
     * @param url
     * @param w
     * @param h
     * @return
     */
    public static String buildCacheKey(final String url, final int w, final int h) {
        // The same URL at different sizes gives separate entries, e.g. "a.png", 96, 96 gives
        // "a.png_96_96".
        return url + "_" + w + "_" + h;
    }

    /**
     * Removes an bitmap from cache based on given uri.
     */
    public static void evictCache(String uriOrPath) {
        final NineGameClientApplication application = NineGameClientApplication.getInstance();
        BitmapMemoryCache cache = application.getIconCache();
        // The argument is used as the key unchanged, and a missing cache is ignored.
        if (cache != null) {
            cache.remove(uriOrPath);
        }
    }

    /**
     * Decodes the file sampled to w x h. Masking takes precedence, then rounded corners when
     * roundCorner > 0, otherwise a smaller image is scaled up. Returns null if the file is
     * missing, decoding yields nothing, or anything throws.
     */
    static RecyclableBitmapDrawable decodeLocalFile(String path, final int w, final int h, float roundCorner,
                                                    boolean masked) {
        try {
            if (NativeUtil.fileExists(path)) {
                Bitmap bitmap = BitmapUtil.decodeSampledBitmapFromFileName(path, w, h);
                if (masked) {
                    bitmap =
                            BitmapUtil.createRoundCornerAndMaskedBitmap(bitmap, roundCorner, -140, w, h,
                                    true);
                } else if (bitmap != null && roundCorner > 0) {
                    bitmap = BitmapUtil.createRoundCornerBitmap(bitmap, roundCorner, w, h, true);
                } else if (bitmap != null && (bitmap.getWidth() < w && bitmap.getHeight() < h)) {
                    // 小图放大到显示尺寸
                    bitmap = BitmapUtil.scaleBitmap(bitmap, w, h, true, 0);
                }
                if (bitmap != null) {
                    return new RecyclableBitmapDrawable(NineGameClientApplication.getInstance().getResources(), bitmap);
                }
            }
        } catch (Exception e) {
            // Any exception ends in null, so the background task falls back to downloading.
            Logger.error("BitmapCache#getDrawableFromLocalFile err:" + e);
        }
        return null;
    }

    /**
     * 获取本地缓存路径
     *
     * @param context
     * @param url
     * @return
     */
    public static String getCachePath(Context context, final String url) {
        // A last segment containing a dot is used as the file name, so URLs ending in the same
        // name share one file. A segment without a dot, e.g. ".../x/abc", is replaced by the
        // decimal hash code of the whole URL, as is a missing or empty last segment.
        Uri uri = Uri.parse(url);
        String lastPath = uri.getLastPathSegment();
        String filename = TextUtils.isEmpty(lastPath) || !lastPath.contains(".") ? String.valueOf(url.hashCode())
                : lastPath;
        return AppUtils.getWebImagesDir(context).getAbsolutePath() + "/" + filename;
    }
}
