package cn.lanvitor.biz.slidingmenu;

import android.graphics.Bitmap;
import android.widget.ImageView;

import cn.lanvitor.lib.json.BitmapUtil;
import cn.lanvitor.lib.task.TaskExecutor;

/**
 * Runs on TaskExecutor. It decodes the cached file sampled to the pager's current size and shows
 * it on the UI thread.
 */
class SlideShowBitmapTask implements Runnable {
	final String cachedImageFile;
	final SlideShowPage slideShowPage;
	final ImageView imageView;

	SlideShowBitmapTask(SlideShowPage slideShowPage,
			String cachedImageFile, ImageView imageView) {
		this.slideShowPage = slideShowPage;
		this.cachedImageFile = cachedImageFile;
		this.imageView = imageView;
	}

	@Override
	public void run() {
		Bitmap bitmap = BitmapUtil
			.decodeSampledBitmapFromFileName(cachedImageFile,
						this.slideShowPage.viewPager.getWidth(),
						this.slideShowPage.viewPager
								.getHeight());
		if (bitmap != null) {
			if (this.slideShowPage.allScreen) {
				// In full-screen mode, landscape images are turned 90 degrees and then cropped to
				// the window's visible frame.
				if (bitmap.getWidth() > bitmap.getHeight()) {
					bitmap = BitmapUtil.rotateBitmap(bitmap, 90, true);
				}
				bitmap = BitmapUtil.cropBitmap(this.slideShowPage.displayFrame,
						bitmap, false, true);
			}
			// The view may only be changed on the UI thread; the decoding above stays on the worker.
			final Bitmap decoded = bitmap;
			TaskExecutor.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					imageView.setImageBitmap(decoded);
					// False marks a decoded bitmap that onRelease may recycle.
					imageView.setTag(false);
				}
			});
		}
	}
}
