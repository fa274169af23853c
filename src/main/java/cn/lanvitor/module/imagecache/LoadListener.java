package cn.lanvitor.module.imagecache;

import android.graphics.drawable.Drawable;

/**
 * 图片加载接口，主线程回调
 */
public interface LoadListener {
    /**
     * 图片加载完成后回调，需判空
     *
     * @param uri      请求的url
     * @param drawable 返回的drawable（可能为null）
     */
    public void onLoaded(String uri, Drawable drawable);

    /**
     * Called on the main thread with a null drawable when the loaded entry is already gone from
     * the cache.
     */
    public void onFailed(String uri, Drawable drawable);
}
