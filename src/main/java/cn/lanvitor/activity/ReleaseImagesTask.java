/*
 * Frees the guide's resources. It clears the frame background, then for each page either destroys
 * the browser tab or unloads and recycles its image bitmap.
 */
package cn.lanvitor.activity;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import cn.lanvitor.R;
import cn.lanvitor.biz.base.browser.BrowserTab;
import cn.lanvitor.module.debug.Logger;

import java.util.List;

class ReleaseImagesTask implements Runnable {
	
	final UserGuideActivity activity;
	
	ReleaseImagesTask(UserGuideActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		// 清除回收所有
		if (this.activity.guideFrame != null) {
			this.activity.guideFrame.setBackgroundDrawable(null);
		}

		try {
			if (null != this.activity.pages) {
				for (View view : (List<View>) this.activity.pages) {
					if (view instanceof BrowserTab) {
						((BrowserTab) view).removeAllViews();
						((BrowserTab) view).destroy();
					} else {
						ImageView image = (ImageView) view.findViewById(R.id.image);
						Drawable drawable = image.getDrawable();
						// The drawable is read before the view is cleared, so its bitmap can still
						// be recycled afterwards.
						image.setImageBitmap(null);
						
						if (drawable != null && drawable instanceof BitmapDrawable) {
							Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
							// Bitmaps that are already recycled are skipped. Any exception, such
							// as a page with no image view, is logged and ends the loop.
							if (bitmap != null && !bitmap.isRecycled()) {
								bitmap.recycle();
							}
						}
					}
				}
			}
		} catch (Exception e) {
			Logger.error(e);
		}
	}
}
