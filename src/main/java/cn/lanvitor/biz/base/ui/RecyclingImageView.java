/*
 * An ImageView that tells RecyclableBitmapDrawable instances when they start and stop being
 * displayed, for both the image and the background, looking inside LayerDrawable layers. Detaching
 * from the window clears the image, so its drawables are marked as no longer displayed.
 */
package cn.lanvitor.biz.base.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import cn.lanvitor.module.debug.Logger;

public class RecyclingImageView extends ImageView {

	public RecyclingImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public RecyclingImageView(Context context) {
		super(context);
	}

	@Override
	protected void onDetachedFromWindow() {
		setImageDrawable(null);
		super.onDetachedFromWindow();
	}

	public synchronized void setImageDrawable(Drawable drawable) {
		Drawable oldDrawable = getDrawable();
		// Setting the same drawable again changes no flag, so display marks are not repeated; the
		// new drawable is marked before the old one is unmarked.
		if (oldDrawable != drawable) {
			setRecycleFlag(drawable, true);
			setRecycleFlag(oldDrawable, false);
			super.setImageDrawable(drawable);
		}
	}

	public synchronized void setBackgroundDrawable(Drawable drawable) {
		Drawable oldDrawable = this.getBackground();
		if (oldDrawable != drawable) {
			setRecycleFlag(drawable, true);
			setRecycleFlag(oldDrawable, false);
			super.setBackgroundDrawable(drawable);
		}
	}

	/**
	 * Null and other drawable types are skipped; layers are walked recursively, so nested
	 * LayerDrawables are reached too.
	 */
	private static void setRecycleFlag(Drawable drawable, boolean isDisplay) {
		if (drawable instanceof RecyclableBitmapDrawable) {
			((RecyclableBitmapDrawable) drawable).changeDisplayRef(isDisplay);
		} else if (drawable instanceof LayerDrawable) {
			LayerDrawable layerDrawable = (LayerDrawable) drawable;
			int count = layerDrawable.getNumberOfLayers();
			for (int i = 0; i < count; i++) {
				Drawable myDrawable = layerDrawable.getDrawable(i);
				setRecycleFlag(myDrawable, isDisplay);
			}
		}
	}

	/**
	 * onDraw中存在会抛出异常的状况，try catch避免crash
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		try {
			super.onDraw(canvas);
		} catch (Exception e) {
			Logger.error(e);
		}
	}

}
