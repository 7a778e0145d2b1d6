/*
 * Draws an on-screen joystick: a translucent dark disc with a lighter knob that moves inside it.
 * The game surface turns each touch into a distance and an angle and passes them to updatePointer,
 * which clamps the distance, places the knob and requests a redraw. The geometry is static and
 * derived from 40 dp, so all instances share it.
 */
package com.dalvozo.worm.module.game;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.dalvozo.worm.module.game.util.DisplayUtil;

public class RouletteView extends View {

    public static int baseSize = DisplayUtil.dpToPx(40.0F);
    public int left = baseSize;
    public static int outerRadius = DisplayUtil.dpToPx(40.0F);
    /**
     * Two fifths of the outer radius with integer division, e.g. an outer radius of 100 px gives
     * 40 px.
     */
    public static int innerRadius = outerRadius * 2 / 5;
    public static int centerX = baseSize + outerRadius;
    public static int centerY = baseSize + outerRadius;
    public static int width = baseSize * 2 + outerRadius * 2;
    public static int height = baseSize * 2 + outerRadius * 2;
    private Paint paint;
    private Context context;
    private float pointerX = centerX;
    private float pointerY = centerY;

    public RouletteView(Context context) {
        super(context);
        this.context = context;
        initPaint();
    }

    public RouletteView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initPaint();
    }

    private void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
    }

    public void updatePointer(float radius, float angle) {
        // Keeps the knob inside the disc with a 4 px margin; with radii 100 and 40 the distance is
        // capped at 56.
        if (radius > outerRadius - innerRadius - 4) {
            radius = outerRadius - innerRadius - 4;
        }
        pointerX = (float)(centerX + radius * Math.cos(angle));
        // Subtracted because screen Y grows downward while the angle is measured with Y upward.
        pointerY = (float)(centerY - radius * Math.sin(angle));
        invalidate();
    }

    public int getCenterX() {
        // Uses the instance field left, while drawing uses the static centerX; both start at
        // baseSize plus outerRadius.
        return left + outerRadius;
    }

    public int getCenterY() { return  baseSize + outerRadius;}

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setColor(Color.parseColor("#7f000000"));
        canvas.drawCircle(centerX, centerY, outerRadius, paint);
        paint.setColor(Color.parseColor("#b3d4d4d4"));
        canvas.drawCircle(pointerX, pointerY, innerRadius, paint);
    }
}
