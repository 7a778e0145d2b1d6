/*
 * Shows a picture through one matrix that the user drags and pinches, and crops what lies inside a
 * window set by the paddings. setImageBitmap clears fitted, so the next layout scales the picture
 * to cover the window and centres it. After that, onTouchEvent feeds the pinch detector and
 * one-finger drags into the matrix, and keepWindowCovered clamps the result after every change.
 * getClippedBitmap draws the view and cuts out the window.
 */
package com.dalvozo.worm.helper.clip;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * The picture under the clip window: dragged and pinched by the user, never smaller than the
 * window, which lies inside the paddings (square and centred unless a vertical padding is given).
 */
public class ClipZoomImageView extends ImageView {
    private final Matrix matrix = new Matrix();
    private final ScaleGestureDetector scaleDetector;
    private int horizontalPadding;
    /**
     * -1 means no vertical padding was given, so windowTop centres a square window.
     */
    private int verticalPadding = -1;
    private float lastX;
    private float lastY;
    private boolean fitted;

    public ClipZoomImageView(Context context) {
        super(context);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                matrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                keepWindowCovered();
                return true;
            }
        });
    }

    public void setHorizontalPadding(int horizontalPadding) {
        this.horizontalPadding = horizontalPadding;
    }

    public void setHorizontalPadding(int horizontalPadding, int verticalPadding) {
        this.horizontalPadding = horizontalPadding;
        this.verticalPadding = verticalPadding;
    }

    @Override
    public void setImageBitmap(Bitmap bitmap) {
        super.setImageBitmap(bitmap);
        fitted = false;
        requestLayout();
    }

    private int windowTop() {
        // Example: width 1080, height 1920 and horizontal padding 40 give a window 1000 wide and a
        // top of (1920 - 1000) / 2 = 460, so the window is 1000 by 1000.
        return verticalPadding >= 0 ? verticalPadding : (getHeight() - (getWidth() - 2 * horizontalPadding)) / 2;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        Drawable drawable = getDrawable();
        if (!fitted && drawable != null && getWidth() > 0) {
            fitted = true;
            matrix.reset();
            // The larger of the two ratios makes the picture cover the window both ways. A
            // 2000x1500 picture in a 1000x1000 window gets max(0.5, 0.667) = 0.667, becomes
            // 1333x1000, and is then centred in the view.
            float scale = Math.max((getWidth() - 2f * horizontalPadding) / drawable.getIntrinsicWidth(),
                    (getHeight() - 2f * windowTop()) / drawable.getIntrinsicHeight());
            matrix.postScale(scale, scale);
            matrix.postTranslate((getWidth() - drawable.getIntrinsicWidth() * scale) / 2,
                    (getHeight() - drawable.getIntrinsicHeight() * scale) / 2);
            setImageMatrix(matrix);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        // Pans only with one finger and no pinch under way, so a pinch does not also pan.
        if (event.getActionMasked() == MotionEvent.ACTION_MOVE && event.getPointerCount() == 1 && !scaleDetector.isInProgress()) {
            matrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
            keepWindowCovered();
        }
        // Updated on every event, the down event included, so each move's delta starts at the last
        // point seen.
        lastX = event.getX();
        lastY = event.getY();
        // Returning true keeps the rest of the gesture coming to this view.
        return true;
    }

    /**
     * Scales the picture up to cover the window if it has shrunk below it, then moves it so that
     * no edge of the window is left bare.
     */
    private void keepWindowCovered() {
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }
        float[] values = new float[9];
        matrix.getValues(values);
        float left = horizontalPadding;
        float top = windowTop();
        float right = getWidth() - horizontalPadding;
        float bottom = getHeight() - top;
        // This is the same cover scale as the fit in onLayout. MSCALE_X serves as the scale
        // because this matrix only ever gets uniform scales and translations.
        float minScale = Math.max((right - left) / drawable.getIntrinsicWidth(), (bottom - top) / drawable.getIntrinsicHeight());
        if (values[Matrix.MSCALE_X] < minScale) {
            float grow = minScale / values[Matrix.MSCALE_X];
            matrix.postScale(grow, grow, getWidth() / 2f, getHeight() / 2f);
            matrix.getValues(values);
        }
        float width = drawable.getIntrinsicWidth() * values[Matrix.MSCALE_X];
        float height = drawable.getIntrinsicHeight() * values[Matrix.MSCALE_Y];
        // Clamps the left edge between right - width and left. With left 40, right 1040 and width
        // 1333, a translation of 100 becomes 40.
        float x = Math.min(left, Math.max(right - width, values[Matrix.MTRANS_X]));
        float y = Math.min(top, Math.max(bottom - height, values[Matrix.MTRANS_Y]));
        matrix.postTranslate(x - values[Matrix.MTRANS_X], y - values[Matrix.MTRANS_Y]);
        setImageMatrix(matrix);
    }

    /**
     * What the window shows, at screen size.
     */
    public Bitmap getClippedBitmap() {
        Bitmap whole = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        draw(new Canvas(whole));
        int top = windowTop();
        Bitmap clipped = Bitmap.createBitmap(whole, horizontalPadding, top,
                getWidth() - 2 * horizontalPadding, getHeight() - 2 * top);
        // createBitmap may return the source itself when the crop covers the whole bitmap, so the
        // source is recycled only when it differs.
        if (clipped != whole) {
            whole.recycle();
        }
        return clipped;
    }
}
