/*
 * BitmapDrawable that recycles its bitmap once two counters, references held by a cache and by
 * displayed views, are both at zero or below. Every change to either count triggers the check, so
 * the change that brings the last count down recycles the bitmap.
 */
package cn.lanvitor.biz.base.ui;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;

import cn.lanvitor.module.debug.Logger;

public class RecyclableBitmapDrawable extends BitmapDrawable {	
	
	private int cacheRefCount = 0;

	private int displayRefCount = 0;

	public RecyclableBitmapDrawable(Resources res, Bitmap bitmap) {
		super(res, bitmap);
	}
	
    /**
     * Example: display +1, then cache +1, then display -1 leaves the cache count at 1, so nothing
     * is recycled until that count also falls.
     */
    public void changeDisplayRef(boolean increase) {
        synchronized (this) {
			if (increase)
				displayRefCount++;
			else
				displayRefCount--;
			if (Logger.isDebug() && (displayRefCount < 0)) {
				Logger.logError("mDisplayRefCount error: " + displayRefCount);
			}
		}
        
    	recycleIfUnused();
    }

    public void changeCacheRef(boolean increase) {
        synchronized (this) {
			if (increase)
				cacheRefCount++;
			else
				cacheRefCount--;
			if (Logger.isDebug() && (cacheRefCount < 0)) {
				Logger.logError("mCacheRefCount error: " + cacheRefCount);
			}
		}
        
    	recycleIfUnused();
    }

	private synchronized void recycleIfUnused() {
		if (cacheRefCount <= 0 && displayRefCount <= 0 && getBitmap() != null && !getBitmap().isRecycled()) {
			Logger.debug("%s Recycle Bitmap(%s)", new Object[]{"RecycleBitmap#", getBitmap()});
			getBitmap().recycle();
		}
	}
	
	/**
	 * Only the cache count is considered, so a bitmap held just by displays reports false.
	 */
	public synchronized boolean isInUse() {
		Bitmap bitmap = getBitmap();
		return bitmap!=null && !bitmap.isRecycled() && cacheRefCount > 0;
	}

    @Override
    public void draw(Canvas canvas) {
    	// Drawing failures, such as drawing after the bitmap was recycled, are caught and dropped
    	// so rendering continues.
    	try {
    		super.draw(canvas);
    	} catch(Exception e) {
    		
    	}
    }
}
