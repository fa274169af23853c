/*
 * Draws one slide, whose image is chosen by pageIndex into the owner's data array, and handles
 * horizontal dragging between slides. Touch events enter through onTouchEvent, which pauses or
 * resumes auto-rotation and feeds the owner's gestureDetector; its listener then calls beginTouch,
 * handleScroll, finishScroll or handleTap on the visible page. While a horizontal drag is active,
 * gestureState has bit 0x40 set and onDraw paints the owner's neighbour page beside this one,
 * shifted by scrollOffset. Images are requested from BitmapLoader on each draw, and onLoaded
 * triggers a redraw.
 */
package cn.lanvitor.biz.main.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

import cn.lanvitor.biz.base.ui.RecyclableBitmapDrawable;
import cn.lanvitor.module.debug.Logger;
import cn.lanvitor.module.imagecache.BitmapLoader;
import cn.lanvitor.module.imagecache.LoadListener;

/**
 * 轮换广告
 */
class SlidePageView extends View implements LoadListener {
    final SlideView slideView;
    /**
     * Index into slideView.data; neighbour pages get it from updatePrevIndex or updateNextIndex.
     */
    int pageIndex = 0;
    private int height;
    private int width;
    /**
     * Sign (-1, 0 or 1) of the drag offset the neighbour was last prepared for.
     */
    private int lastDirection;
    /**
     * Total horizontal drag in pixels, down x minus current x: positive when the finger moved
     * left.
     */
    private int scrollOffset;
    /**
     * Set by finishScroll so the ACTION_UP branch does not start a second slide after a fling.
     */
    private boolean scrollEnded;
    private boolean redrawPending = false;
    /**
     * 0 idle, 1 after a down event, 32 for a gesture judged vertical, 64 (0x40) for a horizontal
     * drag.
     */
    private int gestureState = 0;

    public SlidePageView(final SlideView owner, final Context context) {
        super(context);
        this.slideView = owner;
    }

    /**
     * Wraps backwards: with 5 slides, index 0 gives 4 and index 3 gives 2. With no data the
     * neighbour keeps its index. The lock is this page, not the neighbour being changed.
     */
    private synchronized void updatePrevIndex(final SlidePageView view, final int index) {
        int _count = this.slideView.getDataCount();
        if (_count != 0) {
            if (index <= 0) {
                view.pageIndex = (_count - 1);
                return;
            }
            view.pageIndex = (index - 1);
        }
    }

    /**
     * Wraps forwards: with 5 slides, index 4 (or anything larger) gives 0 and index 2 gives 3.
     */
    private synchronized void updateNextIndex(final SlidePageView view, final int index) {
        int _count = this.slideView.getDataCount();
        if (_count != 0) {
            int i = _count - 1;
            if (index >= i) {
                view.pageIndex = 0;
                return;
            }
            view.pageIndex = (index + 1);
        }
    }

    /**
     * A positive distance (finger moved right) loads the previous slide into the neighbour; zero
     * or negative loads the next one. The return value is true in that second case and is used as
     * the slide direction.
     */
    private boolean swapWithNeighbor(final int distance) {
        SlidePageView neighbor = this.slideView.getNextView();
        boolean _isScrollToRight = false;
        SlidePageView _currentPage = this.slideView.getCurrentView();
        if (distance > 0) {
            updatePrevIndex(neighbor, _currentPage.pageIndex);
        } else {
            updateNextIndex(neighbor, _currentPage.pageIndex);
            _isScrollToRight = true;
        }
        // Keeps the neighbour's left and top but stretches it to the owner's width and slide
        // height so it can be drawn at full size.
        neighbor.layout(neighbor.getLeft(), neighbor.getTop(), this.slideView.viewWidth, this.slideView.slideHeight);
        return _isScrollToRight;
    }

    /**
     * Draws the image stretched to the view, or, when there is no data, the index is out of range
     * or load returns null, fills bgColor and centres the placeholder icon.
     */
    private void drawPage(final Canvas canvas) {
        boolean drawDefaultBg = true;
        // The lock keeps the length check and the index read on the same data array.
        synchronized (this.slideView.lock) {
            int _adCount = 0;
            if (slideView.data != null)
                _adCount = slideView.data.length;

            if (_adCount > 0 && this.pageIndex < _adCount) {
                RecyclableBitmapDrawable bgDrawable = BitmapLoader.load(this.slideView.data[this.pageIndex], this, width, height, 0.0F);
                if (bgDrawable != null) {
                    Bitmap bitmap = bgDrawable.getBitmap();
                    Rect srcRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
                    Rect dstRect = new Rect(0, 0, this.width, this.height);

                    if (!bitmap.isRecycled())
                        canvas.drawBitmap(bitmap, srcRect, dstRect, null);
                    drawDefaultBg = false;
                }
            }

            if (drawDefaultBg) {
                canvas.drawColor(this.slideView.bgColor);
                // 画占位icon
                int centerX = (this.width >> 1) - (this.slideView.iconSize >> 1);
                int centerY = (this.height >> 1) - (this.slideView.iconSize >> 1);
                canvas.drawBitmap(this.slideView.background, centerX, centerY, null);
            }
        }
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        // Draws the neighbour one page width away on the side being revealed, then this page
        // shifted by -scrollOffset. With width 720 and scrollOffset 200, the neighbour starts at x
        // 520 and this page at -200; with -200, the neighbour starts at -520.
        if ((gestureState & 0x40) != 0) {
            canvas.save();
            if (scrollOffset <= 0) {
                canvas.translate(-(width + scrollOffset), 0.0F);
            } else {
                canvas.translate(width - scrollOffset, 0.0F);
            }
            SlidePageView neighbor = slideView.getNextView();
            // Clearing the neighbour's state makes its draw take the plain path instead of
            // painting a neighbour of its own.
            neighbor.gestureState = 0;
            neighbor.draw(canvas);
            canvas.restore();
            canvas.save();
            canvas.translate(-scrollOffset, 0.0F);
        }
        drawPage(canvas);
        if ((gestureState & 0x40) != 0) {
            canvas.restore();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        width = w;
        height = h;
        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * Uses total displacement from the down event rather than distanceX. The first scroll after
     * beginTouch fixes the gesture: horizontal only if |dx| > 2|dy|, so dx 30, dy 10 drags, while
     * dx 30, dy 20 is treated as vertical for the rest of the gesture.
     */
    public void handleScroll(final MotionEvent e1, final MotionEvent e2, final float distanceX, final float distanceY) {
        try {
            int i = ((int) e1.getX() - (int) e2.getX());
            int j = ((int) e1.getY() - (int) e2.getY());
            if (gestureState == 1) {
                lastDirection = 0;
                if (Math.abs(i) > 2 * Math.abs(j)) {
                    gestureState = 64;
                    // The neighbour is prepared on entering drag mode, so the first drawn frame
                    // shows the right slide beside this one.
                    scrollOffset = i;
                    swapWithNeighbor(-scrollOffset);
                } else {
                    gestureState = 32;
                }
            } else {
                if ((gestureState & 0x40) != 0) {
                    scrollOffset = i;
                    if (scrollOffset != 0) {
                        int k = i <= 0 ? -1 : 1;
                        // The neighbour is re-prepared only when the drag crosses its start point
                        // and changes direction, not on every move.
                        if (k != lastDirection) {
                            swapWithNeighbor(-i);
                            lastDirection = k;
                        }
                    }
                }
            }
            redrawPending = true;
            invalidate();
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    /**
     * A fling slides only when the gesture was not vertical and the total horizontal travel
     * exceeds 50 px; otherwise the page just redraws unshifted. Clearing gestureState and setting
     * scrollEnded first keeps the ACTION_UP handling, which runs after the detector returns, from
     * acting again.
     */
    public void finishScroll(final MotionEvent e1, final MotionEvent e2, final float velocityX, final float velocityY) {
        try {
            boolean isVertical = gestureState == 32;
            gestureState = 0;
            scrollEnded = true;
            int i = ((int) e2.getX() - (int) e1.getX());
            if (!isVertical && Math.abs(i) > 50) {
                // True when the finger moved left, matching the scrollOffset > 0 test used on
                // release without a fling.
                boolean k = swapWithNeighbor(i);
                slideView.startSlideAnimation(k, scrollOffset, width);
                scrollOffset = 0;
            } else {
                invalidate();
            }
        } catch (Exception e) {
            Logger.logException(e);
        }
    }

    public void beginTouch(final MotionEvent e) {
        this.scrollEnded = false;
        this.scrollOffset = 0;
        this.gestureState = 1;
    }

    public void handleTap(final MotionEvent e) {
        if (this.slideView.imageClickListener != null)
            this.slideView.imageClickListener.onImageClick();
    }

    /**
     * Action codes 0–3 are down, up, move and cancel. Down pauses auto-rotation and up or cancel
     * resumes it. Pointer actions carry index bits in getAction and fall into the default branch.
     */
    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        boolean result = true;
        switch (event.getAction()) {
            case 0:
                this.slideView.stopAutoSlide();
                slideView.gestureDetector.onTouchEvent(event);
                break;
            case 1:
                this.slideView.startAutoSlide();
                slideView.gestureDetector.onTouchEvent(event);
                // Handles a drag released without a fling; the detector call just above would
                // already have run finishScroll for a fling and set scrollEnded.
                if ((!this.scrollEnded) && ((gestureState & 0x40) != 0)) {
                    gestureState = 0;
                    // Same 50 px threshold as a fling; a shorter drag snaps back by clearing the
                    // offset and redrawing.
                    if (Math.abs(scrollOffset) > 50) {
                        slideView.startSlideAnimation(scrollOffset > 0, scrollOffset, width);
                    } else {
                        invalidate();
                        scrollOffset = 0;
                        if (redrawPending) {
                            redrawPending = false;
                            invalidate();
                        }
                    }
                }
                break;
            case 2:
                slideView.gestureDetector.onTouchEvent(event);
                break;
            case 3:
                this.slideView.startAutoSlide();
                slideView.gestureDetector.onTouchEvent(event);
                // A cancelled gesture snaps back at once, without animation.
                gestureState = 0;
                scrollOffset = 0;
                invalidate();
                break;
            default:
                if (slideView.gestureDetector.onTouchEvent(event))
                    break;
                result = super.onTouchEvent(event);
                break;
        }

        return result;
    }

    @Override
    public void onLoaded(final String key, final Drawable drawable) {
        postInvalidate();
    }

    @Override
    public void onFailed(final String key, final Drawable drawable) {
    }
}
