/*
 * Draws the crop overlay: a translucent dark shade over the four strips outside the crop
 * rectangle, plus a stroke around it. The rectangle sits horizontalPadding in from each side. In
 * square mode its height equals its width and it is centered vertically, recomputed on every draw.
 * The two-argument setter fixes an explicit vertical padding and leaves square mode.
 */
package com.dalvozo.worm.helper.clip;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

public class ClipImageBorderView extends View {
    private int horizontalPadding;
    private int verticalPadding;
    private int borderWidth = 1;
    private int borderColor = Color.parseColor("#FFFFFF");
    private Paint paint;
    private boolean squareMode = true;
    private int squareSize;

    public ClipImageBorderView(Context context) {
        this(context, null);
    }

    public ClipImageBorderView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ClipImageBorderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Converts the 1 dp default border width to pixels for this display.
        borderWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, borderWidth,
                getResources().getDisplayMetrics());
        paint = new Paint();
        paint.setAntiAlias(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Example: width 1080 and horizontal padding 60 give a 960 px square; with height 1920 the
        // vertical padding becomes (1920 - 960) / 2 = 480.
        squareSize = getWidth() - 2 * horizontalPadding;
        if (squareMode) {
            verticalPadding = (getHeight() - squareSize) / 2;
        }

        // Side strips span the full height and the top and bottom strips fit between them, so no
        // area is shaded twice.
        paint.setColor(Color.parseColor("#77000000"));
        paint.setStyle(Paint.Style.FILL);
        // 左边的阴影矩形
        canvas.drawRect(0, 0, horizontalPadding, getHeight(), paint);
        // 右边的阴影矩形
        canvas.drawRect(getWidth() - horizontalPadding, 0, getWidth(),
                getHeight(), paint);
        // 上边的阴影矩形
        canvas.drawRect(horizontalPadding, 0, getWidth() - horizontalPadding,
                verticalPadding, paint);
        // 下边的阴影矩形
        canvas.drawRect(horizontalPadding, getHeight() - verticalPadding,
                getWidth() - horizontalPadding, getHeight(), paint);
        //画中间边框
        paint.setColor(borderColor);
        // The stroke is centered on the rectangle edge, so half its width falls inside the crop
        // area.
        paint.setStrokeWidth(borderWidth);
        paint.setStyle(Paint.Style.STROKE);
        canvas.drawRect(horizontalPadding, verticalPadding,
                getWidth() - horizontalPadding, getHeight() - verticalPadding, paint);
    }

    /**
     * Does not invalidate; the new padding shows on the next draw.
     */
    public void setHorizontalPadding(int horizontalPadding) {
        this.horizontalPadding = horizontalPadding;
    }

    /**
     * Leaves square mode for good; nothing in this class turns it back on.
     */
    public void setHorizontalPadding(int horizontalPadding, int verticalPadding) {
        this.horizontalPadding = horizontalPadding;
        this.verticalPadding = verticalPadding;
        this.squareMode = false;
    }
}
