/*
 * Full-screen image viewer that pans, pinch-zooms and flings one bitmap, which comes either
 * straight from the caller or from a file path with retries on memory errors. The drawn position
 * is always the committed offset x,y plus the in-progress drag delta dX,dY; gesture steps fold the
 * delta into the offset before starting something new. The touch path goes first through a
 * GestureDetector for taps, downs and flings, then through a manual switch for drags and
 * two-finger zoom. computeScroll drives the fling by reading the Scroller each frame and clamping.
 * Sizes and scale limits need onSizeChanged to have run, because that is where the view size and
 * the Paint are set.
 */
package com.taldevo.weibo.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import java.io.FileNotFoundException;

import weibo.ImageUtils;

public class PhotoView extends View implements PreferenceManager.OnActivityDestroyListener {
    private Bitmap bitmap;
    private String srcPath;
    /**
     * Committed translation of the image, added to dX,dY when drawing.
     */
    private float x, y;// 图片的偏移量大小
    /**
     * Delta of the drag in progress; folded into x,y at finger-up, second-finger-down and fling.
     */
    private float dX, dY;// 图片移动的时候坐标
    private float minScale;// 图片的最小初始缩放大小
    private float maxScale;// 图片的最大放大倍数
    private float scale;// 图片现在放大的倍数
    private Paint paint;
    /**
     * While true, onTouchEvent skips all handling and returns false, so the image cannot be moved
     * or tapped.
     */
    public boolean isLock;

    Paint paintBitmap = new Paint();
    // 触屏按下时的坐标参数
    float finger0X;
    float finger0Y;
    float finger1X;
    float finger1Y;

    float distence;
    private float tmpScale;// 前一次的放大倍数

    private View.OnClickListener onClickListener;

    public boolean blockTouchEvent;// 保留参数
    boolean toLeftEdge = true;
    boolean toRightEdge = true;
    public int imageID;// 保留参数
    /**
     * Set by the detector's onDown and cleared on ACTION_UP; with secondFingerDown it picks drag
     * or pinch in ACTION_MOVE.
     */
    boolean firstFingerDown;
    boolean secondFingerDown;

    /**
     * Fits the image to the view width and clears all movement. Example: view 1080 wide, bitmap
     * 2160 wide gives minScale 0.5, which is below 1, so maxScale is 2.0; a 540-wide bitmap gives
     * minScale 2.0 and maxScale 4.0.
     */
    public void reset() {
        // Before layout the width is 0, so fitting is left to onSizeChanged.
        if (viewWidth == 0) {
            return;
        }
        minScale = viewWidth * 1.0f / bitmap.getWidth();
        if (minScale < 1.0f) {
            maxScale = 2.0f;
        }
        else {
            maxScale = minScale * 2.0f;
        }
        scale = minScale;
        tmpScale = scale;
        x = 0;
        y = 0;
        dX = 0;
        dY = 0;

        toLeftEdge = true;
        toRightEdge = true;
        postInvalidate();
    }

    public void setOnClickListener(View.OnClickListener click) {
        onClickListener = click;
    }

    public String getImageSrc() {
        return srcPath;
    }

    public void recycle() {
        if (bitmap != null) bitmap.recycle();
    }

    /**
     * srcPath is cleared, so a later setImageSrc will not recycle this caller-supplied bitmap.
     */
    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        srcPath = null;
        reset();
    }

    /**
     * Loads the image at src, returning early on null or on the path already shown. The old bitmap
     * is recycled only if it was itself loaded from a path.
     */
    public void setImageSrc(String src) {

        if (src == null || src.equals(srcPath)) {
            return;
        }
        if (srcPath != null) {
            bitmap.recycle();
        }
        srcPath = src;
        boolean isLoading = true;
        int len = 4000000;
        // Retries until a load succeeds or the file is missing; each OutOfMemoryError cuts len by
        // 20 percent (4000000, 3200000, 2560000, ...), the compound assignment truncating to int.
        while (isLoading) {
            isLoading = true;
            try {
                // A missing file is replaced by a 2x2 transparent bitmap, so drawing code always
                // has a bitmap.
                bitmap = ImageUtils.getLimitedBitmap(src, len);
                isLoading = false;
            }
            catch (FileNotFoundException e) {
                // 没有发现文件
                bitmap = Bitmap.createBitmap(new int[] { Color.TRANSPARENT, Color.TRANSPARENT, Color.TRANSPARENT,
                    Color.TRANSPARENT }, 2, 2, Bitmap.Config.ARGB_8888);
                isLoading = false;
            }
            catch (OutOfMemoryError e) {
                // 内存溢出, 缩小处理
                len *= 0.8f;

            }
        }
        reset();
    }

    public PhotoView(Context context) {
        super(context);
        gestureDetector = new GestureDetector(context, gestureListener);
        scroller = new Scroller(context);

    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, gestureListener);
        scroller = new Scroller(context);
    }

    public PhotoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        gestureDetector = new GestureDetector(context, gestureListener);
        scroller = new Scroller(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(0xff000000);
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        // Translation is applied first, so the pan offset is in screen pixels and is not
        // multiplied by the zoom.
        canvas.translate(x + dX, y + dY);
        // Scaling is about the view centre, and the bitmap is drawn centred, so zoom keeps the
        // image centred before panning.
        canvas.scale(scale, scale, viewWidth / 2, viewHight / 2);

        canvas.drawBitmap(bitmap, (viewWidth - bitmap.getWidth()) / 2, (viewHight - bitmap.getHeight()) / 2, paint);

    }

    // 限制拖动距离，使图片不超出边界
    private void modifyDxDy() {
        // width is half of how far the scaled image overflows the view, so x+dX is held within
        // about plus or minus width. Example: 2000 px bitmap at 0.6 is 1200 px in a 1080 view,
        // giving a limit of 60.
        float width = ((bitmap.getWidth() * scale) - viewWidth) / 2;
        toLeftEdge = false;
        toRightEdge = false;
        if (x + dX > width) {
            dX = width - x;
            toRightEdge = true;
        }
        else if (x + dX <= -width) {
            // Puts the image one pixel inside the left limit, and the edge flag records that it
            // reached it.
            dX = -width - x + 1;
            toLeftEdge = true;
        }

        // An image shorter than the view cannot move vertically and stays centred.
        if (bitmap.getHeight() * scale < viewHight) {
            y = 0;
            dY = 0;
        }
        else {
            float height = ((bitmap.getHeight() * scale) - viewHight) / 2;
            if (y + dY > height) {
                dY = height - y;
            }
            else if (y + dY < -height) {
                dY = -height - y;
            }
        }

    }

    // 限制惯性滑动后的位置，使图片不超出边界
    private void modifyPxPy() {
        // Same limits as modifyDxDy, but it corrects x,y instead of dX,dY, because during a fling
        // the Scroller drives x,y while dX,dY are 0.
        float width = ((bitmap.getWidth() * scale) - viewWidth) / 2;
        toLeftEdge = false;
        toRightEdge = false;
        if (x + dX > width) {
            x = width - dX;
            toRightEdge = true;
        }
        else if (x + dX <= -width) {
            x = -width - dX + 1;
            toLeftEdge = true;
        }

        if (bitmap.getHeight() * scale < viewHight) {
            y = 0;
            dY = 0;
        }
        else {
            float height = ((bitmap.getHeight() * scale) - viewHight) / 2;
            if (y + dY > height) {
                y = height - dY;
            }
            else if (y + dY < -height) {
                y = -height - dY;
            }
        }

    }

    private int viewWidth;
    private int viewHight;

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The Paint used by onDraw is created here, so drawing relies on a size change having
        // happened first.
        paint = new Paint();
        paint.setColor(0xff000000);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3);
        viewWidth = w;
        viewHight = h;
        // Same fitting as reset, but without clearing the offsets or edge flags.
        minScale = w * 1.0f / bitmap.getWidth();
        if (minScale < 1.0f) {
            maxScale = 2.0f;
        }
        else {
            maxScale = minScale * 2.0f;
        }
        scale = minScale;

    }

    private GestureDetector gestureDetector;
    private boolean tagOnFling = false;
    private GestureDetector.SimpleOnGestureListener gestureListener = new GestureDetector.SimpleOnGestureListener() {

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            boolean touchEvent = false;
            if (onClickListener != null) {
                touchEvent = true;
                onClickListener.onClick(PhotoView.this);
            }
            return touchEvent;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            return super.onScroll(e1, e2, distanceX, distanceY);
        }

        // Commits the current drag, then lets the Scroller run the fling from that offset;
        // computeScroll reads it each frame and modifyPxPy clamps the result.
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            x += dX;
            y += dY;
            dX = dY = 0;
            postInvalidate();
            tagOnFling = true;
            scroller.fling((int) x, (int) y, (int) velocityX, (int) velocityY, -10000, 10000, -10000, 10000);
            return true;
        }

        // Returning true makes the detector report ACTION_DOWN as consumed, so the manual switch
        // never sees it; the first finger is recorded here instead.
        @Override
        public boolean onDown(MotionEvent e) {
            finger0X = e.getX(0);
            finger0Y = e.getY(0);
            firstFingerDown = true;
            return true;
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            return super.onDoubleTap(e);
        }

    };

    /**
     * Events the detector does not consume (moves, pointer up and down, lifts) drive drag and
     * pinch.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        boolean touchEvent = false;
        if (!isLock) {
            boolean consumed = gestureDetector.onTouchEvent(event);
            touchEvent = consumed;

            if (!consumed) {

                switch (event.getAction() & MotionEvent.ACTION_MASK) {

                // The drag is committed and the finger spacing and current scale are saved as the
                // pinch baseline.
                case MotionEvent.ACTION_POINTER_DOWN:
                    x += dX;
                    y += dY;
                    dX = dY = 0;
                    finger0X = event.getX(0);
                    finger0Y = event.getY(0);
                    finger1X = event.getX(1);
                    finger1Y = event.getY(1);
                    distence = this.getDistence(finger0X, finger0Y, finger1X, finger1Y);
                    tmpScale = scale;
                    secondFingerDown = true;
                    break;
                case MotionEvent.ACTION_MOVE:

                    // One finger: the delta is measured from the down point, then clamped to the
                    // image bounds.
                    if (firstFingerDown & (!secondFingerDown)) {
                        dX = event.getX(0) - finger0X;
                        dY = event.getY(0) - finger0Y;
                        modifyDxDy();
                    }

                    // Two fingers: the zoom comes from the ratio of the current spacing to the
                    // baseline, with panning held at its committed value.
                    if (firstFingerDown & secondFingerDown) {

                        toLeftEdge = false;
                        toRightEdge = false;
                        finger0X = event.getX(0);
                        finger0Y = event.getY(0);
                        finger1X = event.getX(1);
                        finger1Y = event.getY(1);
                        float tmp = getDistence(finger0X, finger0Y, finger1X, finger1Y);
                        scale = getScale(distence, tmp);
                    }

                    break;

                // The position is clamped again after a pinch, since the bounds depend on the new
                // scale.
                case MotionEvent.ACTION_POINTER_UP:

                    secondFingerDown = false;
                    modifyDxDy();
                    break;

                case MotionEvent.ACTION_UP:
                    firstFingerDown = false;
                    x += dX;
                    y += dY;
                    dX = dY = 0;
                    break;

                }
                invalidate();

                // Reports the event as handled only while the image is at neither horizontal edge;
                // at an edge it returns false.
                touchEvent = !toRightEdge & !toLeftEdge;
            }
        }

        return touchEvent;
    }

    private Scroller scroller;

    /**
     * Called by the view system during redraw; while the fling runs it copies the Scroller
     * position, clamps it and asks for another frame.
     */
    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            x = scroller.getCurrX();
            y = scroller.getCurrY();
            modifyPxPy();
            postInvalidate();

        }

    }

    private float getDistence(float x0, float y0, float x1, float y1) {
        return (float) Math.sqrt((x0 - x1) * (x0 - x1) + (y0 - y1) * (y0 - y1));
    }

    /**
     * Scales the saved pinch-start scale by the ratio of finger distances and clamps it to
     * [minScale, maxScale]. It also writes the field directly. Example: tmpScale 1.0, distance 200
     * to 300 gives 1.5; 200 to 500 gives 2.5, held at maxScale 2.0.
     */
    private float getScale(float oldDistence, float newDistence) {
        scale = tmpScale * newDistence / oldDistence;
        System.out.println(oldDistence);
        System.out.println(newDistence);
        if (scale > maxScale) {
            return scale = maxScale;

        }
        else if (scale < minScale) {
            return scale = minScale;
        }
        return scale;
    }

    /**
     * 当Activity结束的时候
     */

    @Override
    public void onActivityDestroy() {
        // Frees the bitmap's pixels; after this the view must not draw it again.
        bitmap.recycle();

    }

}
