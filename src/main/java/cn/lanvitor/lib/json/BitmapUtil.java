/*
 * Helpers that decode images at a reduced size and reshape bitmaps: rounding corners with an
 * optional brightness shift, scaling, rotating and centre cropping. Decoding reads the bounds
 * first, picks a power-of-two sample size, then decodes the pixels; running out of memory yields
 * null. Scaling, rotating and cropping return the input unchanged when there is nothing to do.
 * Rounding instead falls back to the source size. A source is recycled only when the caller asks
 * and the result is a different object.
 */
package cn.lanvitor.lib.json;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;

import cn.lanvitor.module.debug.Logger;

/**
 * Decoding and shaping of bitmaps. Methods taking a recycle flag recycle the source bitmap when
 * it is set and a new bitmap was made.
 */
public final class BitmapUtil {

    private BitmapUtil() {
    }

    /** Decodes the file, sub-sampled so it is not much larger than reqWidth x reqHeight. */
    public static Bitmap decodeSampledBitmapFromFileName(String path, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, only outWidth and outHeight are filled and no pixels are
        // allocated, so the sample size is chosen before memory is spent.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        options.inSampleSize = sampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        try {
            // decodeFile returns null for an unreadable file; running out of memory also yields
            // null, after a warning.
            return BitmapFactory.decodeFile(path, options);
        } catch (OutOfMemoryError e) {
            Logger.warn(e.toString());
            return null;
        }
    }

    public static Bitmap decodeSampledBitmapFromResource(Resources res, int resId, int reqWidth, int reqHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // Same two-pass decode as for files, reading from the resource instead.
        BitmapFactory.decodeResource(res, resId, options);
        options.inSampleSize = sampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        try {
            return BitmapFactory.decodeResource(res, resId, options);
        } catch (OutOfMemoryError e) {
            Logger.warn(e.toString());
            return null;
        }
    }

    private static int sampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int sample = 1;
        if (reqWidth > 0 && reqHeight > 0) {
            // The loop doubles the sample while both halved dimensions still reach the request, so
            // the result is never smaller than asked. For example, 4000x3000 for 1000x700: 2 gives
            // 2000x1500, 4 gives 1000x750, and 8 would give 500x375, which is too small, so the
            // result is 4. Unknown bounds or a non-positive request keep 1.
            while (options.outWidth / (sample * 2) >= reqWidth && options.outHeight / (sample * 2) >= reqHeight) {
                sample *= 2;
            }
        }
        return sample;
    }

    /** Scales to width x height and rounds the corners with the radius. */
    public static Bitmap createRoundCornerBitmap(Bitmap source, float radius, int width, int height, boolean recycle) {
        return roundCorner(source, radius, 0, width, height, recycle);
    }

    /**
     * Like {@link #createRoundCornerBitmap}, with the brightness shifted by the offset (-255..255;
     * negative darkens) as a mask.
     */
    public static Bitmap createRoundCornerAndMaskedBitmap(Bitmap source, float radius, int brightness, int width,
                                                          int height, boolean recycle) {
        return roundCorner(source, radius, brightness, width, height, recycle);
    }

    private static Bitmap roundCorner(Bitmap source, float radius, int brightness, int width, int height,
                                      boolean recycle) {
        if (source == null) {
            return null;
        }
        if (width <= 0 || height <= 0) {
            width = source.getWidth();
            height = source.getHeight();
        }
        // The target always has the requested size. The whole source is stretched into it, not
        // cropped, so a different aspect ratio distorts the image.
        Bitmap out = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        RectF dst = new RectF(0, 0, width, height);
        // The rounded rectangle is drawn first as a mask. SRC_IN then keeps source pixels only
        // where the mask is opaque, which cuts off the corners.
        canvas.drawRoundRect(dst, radius, radius, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        if (brightness != 0) {
            // The fifth column adds the offset to red, green and blue and leaves alpha unchanged.
            // For example, -60 turns a channel of 200 into 140, with results clamped to 0..255.
            ColorMatrix matrix = new ColorMatrix(new float[] {
                    1, 0, 0, 0, brightness,
                    0, 1, 0, 0, brightness,
                    0, 0, 1, 0, brightness,
                    0, 0, 0, 1, 0});
            paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        }
        // The full source rectangle is mapped onto the destination rectangle, which performs the
        // scaling.
        canvas.drawBitmap(source, new Rect(0, 0, source.getWidth(), source.getHeight()), dst, paint);
        // out is always a new bitmap here, so with recycle set the source is always recycled and
        // must not be drawn afterwards.
        if (recycle && out != source) {
            source.recycle();
        }
        return out;
    }

    /** Scales to width x height; scaleType 0 stretches to exactly that size, else the aspect ratio is kept. */
    public static Bitmap scaleBitmap(Bitmap source, int width, int height, boolean recycle, int scaleType) {
        if (source == null || width <= 0 || height <= 0) {
            return source;
        }
        if (scaleType != 0) {
            // The smaller ratio keeps the whole image inside the box. For example, 800x600 into
            // 400x400: the ratios are 0.5 and 0.667, the scale is 0.5, and the result is 400x300.
            float scale = Math.min((float) width / source.getWidth(), (float) height / source.getHeight());
            width = Math.max(1, Math.round(source.getWidth() * scale));
            height = Math.max(1, Math.round(source.getHeight() * scale));
        }
        // createScaledBitmap hands back the source itself when the size already matches, hence the
        // identity check before recycling.
        Bitmap out = Bitmap.createScaledBitmap(source, width, height, true);
        if (recycle && out != source) {
            source.recycle();
        }
        return out;
    }

    public static Bitmap rotateBitmap(Bitmap source, int degrees, boolean recycle) {
        // Multiples of 360, including 0 and negative multiples, need no rotation and return the
        // source as is.
        if (source == null || degrees % 360 == 0) {
            return source;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // The output takes the rotated bounds; for example, 90 degrees turns 300x200 into 200x300.
        // The filter flag smooths the resampled pixels.
        Bitmap out = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
        if (recycle && out != source) {
            source.recycle();
        }
        return out;
    }

    /**
     * Cuts the centre of the bitmap to the frame's aspect ratio; with scale set, the result is
     * also scaled to the frame's size.
     */
    public static Bitmap cropBitmap(Rect frame, Bitmap source, boolean scale, boolean recycle) {
        if (source == null || frame == null || frame.width() <= 0 || frame.height() <= 0) {
            return source;
        }
        float frameRatio = (float) frame.width() / frame.height();
        int w = source.getWidth();
        int h = source.getHeight();
        int cropW = w;
        int cropH = h;
        // A source wider than the frame's ratio loses width, otherwise it loses height. For
        // example, 1000x500 into a 300x300 frame: 2 > 1, so cropW = round(500 * 1) = 500.
        if ((float) w / h > frameRatio) {
            cropW = Math.max(1, Math.round(h * frameRatio));
        } else {
            cropH = Math.max(1, Math.round(w / frameRatio));
        }
        Matrix matrix = null;
        if (scale) {
            matrix = new Matrix();
            // The factors map the crop onto the frame size; for example, a 500x500 crop into a
            // 300x300 frame scales by 0.6 in both directions.
            matrix.postScale((float) frame.width() / cropW, (float) frame.height() / cropH);
        }
        // The offsets centre the cut. In the example above, x = (1000 - 500) / 2 = 250. Integer
        // division leaves an odd leftover pixel on the right or bottom.
        Bitmap out = Bitmap.createBitmap(source, (w - cropW) / 2, (h - cropH) / 2, cropW, cropH, matrix, true);
        if (recycle && out != source) {
            source.recycle();
        }
        return out;
    }

}
