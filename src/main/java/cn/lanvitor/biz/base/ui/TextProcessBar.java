/*
 * Draws a progress bar with centered text over it and an optional badge bitmap to the left of the
 * text. updateText chooses between a caller label and a percentage formatted from the progress
 * value. setBitmap and onDraw load the badge and record its resource id so release can free it
 * later. handleTouch swaps in a darkened copy of the progress drawable while pressed.
 */
package cn.lanvitor.biz.base.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ProgressBar;

import cn.lanvitor.R;
import cn.lanvitor.biz.util.AppUtils;
import cn.lanvitor.lib.json.JsonUtils;

import java.util.HashSet;
import java.util.Set;

public class TextProcessBar extends ProgressBar {
	private Context context;

	private String displayText = "";
	private String lastText = "";
	private Double progressValue;
	private Paint textPaint;
	private int badgeResId;
	private Bitmap badgeBitmap;
	private Drawable pressedDrawable;
	private Drawable normalDrawable;
	private Set<Integer> loadedBitmapIds = new HashSet<Integer>();

	public TextProcessBar(Context context) {
		super(context);
		this.context = context;
		initPaint(Color.WHITE);
	}

	public TextProcessBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		// Index 0 of the TextProcessBar styleable is read as the text color, defaulting to white.
		TypedArray typedArray = context.obtainStyledAttributes(attrs,
				R.styleable.TextProcessBar);
		int textColor = typedArray.getColor(0, Color.WHITE);
		typedArray.recycle();
		initPaint(textColor);
		normalDrawable = getProgressDrawable();
	}

	public synchronized void setProgress(int progress) {
		super.setProgress(progress);
	}

	/**
	 * Keeps the exact value for the percent text, while the bar itself gets the truncated int, so
	 * 99.9 shows as 99.
	 */
	public synchronized void setProgress(double progress) {
		progressValue = progress;
		setProgress((int) progress);
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Rect bounds = new Rect();
		textPaint.getTextBounds(displayText, 0, displayText.length(), bounds);
		// A bitmap that was recycled elsewhere is loaded again before drawing.
		if (badgeResId > 0 && (badgeBitmap == null || badgeBitmap.isRecycled())) {
			badgeBitmap = loadBadgeBitmap(badgeResId);
		}
		// The badge is drawn only for a positive resource id whose bitmap loaded.
		if (badgeResId > 0 && badgeBitmap != null) {
			// Text is centered on its bounds' center. With a badge, the text shifts right by half
			// the badge width and the badge sits 4px to its left. For width 200, text centerX 30
			// and a badge 20 wide, the text x is 80 and the badge x is 56.
			int drawX = getWidth() / 2 - bounds.centerX()
					+ badgeBitmap.getWidth() / 2;
			int drawY = getHeight() / 2 - bounds.centerY();
			canvas.drawText(displayText, drawX, drawY, textPaint);
			drawX = drawX - badgeBitmap.getWidth() - 4;
			drawY = getHeight() / 2 - badgeBitmap.getHeight() / 2;
			canvas.drawBitmap(badgeBitmap, drawX, drawY, textPaint);
		} else {
			int drawX = getWidth() / 2 - bounds.centerX();
			int drawY = getHeight() / 2 - bounds.centerY();
			canvas.drawText(displayText, drawX, drawY, textPaint);
		}
	}

	private void initPaint(int textColor) {
		textPaint = new Paint();
		textPaint.setColor(textColor);
		textPaint.setTypeface(Typeface.DEFAULT);
		textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
		textPaint.setTextSize(getResources().getDimensionPixelSize(
				R.dimen.game_detail_download_text_size));
	}

	/**
	 * A label is shown only when no progress is known or the bar reads 100; otherwise the percent
	 * is shown. updateText(42.5, "Install") sets the bar to 42 and shows formatPercent(42.5),
	 * while getText returns "Install".
	 */
	public void updateText(Double progress, String text) {
		if (progress != null) {
			progressValue = progress;
			setProgress(progressValue);
		}
		if (text != null) {
			lastText = text;
			if (progressValue == null) {
				displayText = text;
			} else if (getProgress() == 100) {
				displayText = text;
			} else {
				displayText = JsonUtils.formatPercent(progressValue);
			}
		} else {
			displayText = JsonUtils.formatPercent(progressValue);
		}
		postInvalidate();
	}

	public void setBitmap(int resId) {
		badgeResId = resId;
		badgeBitmap = loadBadgeBitmap(badgeResId);
		postInvalidate();
	}

	public String getText() {
		return lastText;
	}

	/**
	 * Always returns false, leaving the event unconsumed. The pressed drawable is made once, from
	 * the normal drawable when there is one, and then reused.
	 */
	public boolean handleTouch(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (pressedDrawable == null) {
				if (normalDrawable == null) {
					normalDrawable = getProgressDrawable();
				}
				if (normalDrawable != null) {
					pressedDrawable = createPressedDrawable(normalDrawable);
				}
			}
			setProgressDrawable(pressedDrawable);
		} else if (event.getAction() == MotionEvent.ACTION_UP) {
			setProgressDrawable(normalDrawable);
		}
		return false;
	}

	private Drawable createPressedDrawable(Drawable originalDrawable) {
		// Copies the drawable and mutates it so the color filter does not change the normal
		// drawable that shares its state.
		Drawable drawable = originalDrawable.getConstantState().newDrawable();
		drawable.mutate();
		ColorMatrix cm = new ColorMatrix();
		int delta = -20;
		// Subtracts 20 from red, green and blue and leaves alpha unchanged, clamped at 0: a pixel
		// (200, 150, 100) becomes (180, 130, 80).
		float[] mat = new float[] { 1, 0, 0, 0, delta, 0, 1, 0, 0, delta, 0, 0,
				1, 0, delta, 0, 0, 0, 1, 0 };
		cm.set(mat);
		ColorMatrixColorFilter colorFilter = new ColorMatrixColorFilter(cm);
		drawable.setColorFilter(colorFilter);
		return drawable;
	}

	private Bitmap loadBadgeBitmap(int resId) {
		Bitmap bitmap = AppUtils.loadBitmap(context, resId);
		if (bitmap != null) {
			loadedBitmapIds.add(resId);
		}
		return bitmap;
	}

	/**
	 * Frees each bitmap loaded through loadBadgeBitmap by its id as a decimal string, then drops
	 * both drawables and clears the bar's drawable.
	 */
	public void release() {
		for (Integer id : loadedBitmapIds) {
			AppUtils.releaseBitmap(String.valueOf(id));
		}
		normalDrawable = null;
		pressedDrawable = null;
		setProgressDrawable(null);
	}

}
