/*
 * Paints a filled rectangle, rounded rectangle or oval, then an optional stroke border in a darker
 * shade of the fill, then one line of text centred in the bounds. Construction goes through a
 * staged builder. builder() returns a ShapeStage, and style() and shape() switch between that
 * stage and the StyleStage setters, because one Builder object implements every stage. Calling
 * rect, roundRect or oval picks the shape and builds. The constructor copies the builder's values
 * into final fields once. A width, height or font size left at -1 is resolved from the current
 * bounds on every draw.
 */
package app.ui.drawable;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.graphics.drawable.shapes.RectShape;
import android.graphics.drawable.shapes.RoundRectShape;

/**
 * Drawable that draws centered text on a filled shape with an optional border.
 */
public class TextDrawable extends ShapeDrawable {

    /**
     * Used only for the border of a rounded rectangle; the fill takes its corners from the radii
     * already held by the RoundRectShape.
     */
    private final float cornerRadius;
    /**
     * Kept so drawBorder can stroke the outline that matches the fill.
     */
    private final RectShape shape;
    /**
     * -1 (the builder default) means follow the bounds at draw time; getIntrinsicHeight also
     * returns it, where -1 tells the framework there is no intrinsic size.
     */
    private final int height;
    private final int width;

    /**
     * -1 means half of the smaller of width and height, worked out in draw.
     */
    private final int fontSize;
    private final Paint textPaint;
    private final Paint borderPaint;
    private final String text;
    private final int fillColor;
    private final int borderWidth;

    private TextDrawable(Builder builder) {
        // The base class fills this shape with its own paint, whose colour is set at the end of
        // the constructor.
        super(builder.shape);

        shape = builder.shape;
        height = builder.height;
        width = builder.width;
        cornerRadius = builder.cornerRadius;

        // Create the text paint
        text = builder.upperCase ? builder.text.toUpperCase() : builder.text;
        fillColor = builder.fillColor;
        fontSize = builder.fontSize;
        textPaint = new Paint();
        textPaint.setColor(builder.textColor);
        textPaint.setAntiAlias(true);
        textPaint.setFakeBoldText(builder.bold);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setTypeface(builder.typeface);
        // With CENTER alignment the x passed to drawText is the middle of the text, which is why
        // draw passes width / 2.
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setStrokeWidth(builder.borderWidth);

        // Create the border paint.
        borderWidth = builder.borderWidth;
        borderPaint = new Paint();
        // The border is the fill colour with each channel scaled down by darken.
        borderPaint.setColor(darken(fillColor));
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(borderWidth);
        // getPaint() is the base class's fill paint, so super.draw fills the shape with fillColor.
        getPaint().setColor(fillColor);
    }

    /**
     * Returns a ShapeStage for building the drawable.
     */
    public static ShapeStage builder() {
        // The same Builder serves every stage; it starts out typed as a ShapeStage.
        return new Builder();
    }

    private void drawBorder(Canvas canvas) {
        RectF rect = new RectF(getBounds());
        // The stroke is centred on the path, so insetting by half its width keeps it inside the
        // bounds. For example, borderWidth 6 insets by 3 on each side. Integer division means a
        // width of 5 insets by 2.
        rect.inset(borderWidth / 2, borderWidth / 2);
        // OvalShape and RoundRectShape both extend RectShape, so the subclasses are tested first
        // and a plain RectShape falls through to drawRect.
        if (shape instanceof OvalShape) {
            canvas.drawOval(rect, borderPaint);
        } else if (shape instanceof RoundRectShape) {
            canvas.drawRoundRect(rect, cornerRadius, cornerRadius, borderPaint);
        } else {
            canvas.drawRect(rect, borderPaint);
        }
    }

    /**
     * Each channel is multiplied by 0.9 and truncated. For example, Color.GRAY's 136 becomes 122.
     * Color.rgb drops the alpha, so the border is always opaque.
     */
    private int darken(int color) {
        int red = (int) (0.9f * (float) Color.red(color));
        int green = (int) (0.9f * (float) Color.green(color));
        int blue = (int) (0.9f * (float) Color.blue(color));
        color = Color.rgb(red, green, blue);
        return color;
    }

    @Override
    public void draw(Canvas canvas) {
        // The fill is painted first so that the border and the text land on top of it.
        super.draw(canvas);

        final Rect r = getBounds();

        // border paint.
        if (borderWidth > 0) {
            drawBorder(canvas);
        }

        // Translating to the bounds' top-left lets the text use coordinates relative to the
        // drawable; restoreToCount undoes the translation.
        int count = canvas.save();
        canvas.translate(r.left, r.top);

        // draw text
        int width = this.width < 0 ? r.width() : this.width;
        int height = this.height < 0 ? r.height() : this.height;
        // For example, 100x60 bounds with fontSize -1 give min(100, 60) / 2 = 30.
        int fontSize = this.fontSize < 0 ? (Math.min(width, height) / 2) : this.fontSize;
        textPaint.setTextSize(fontSize);
        // The ascent is negative and the descent positive, so subtracting their average moves the
        // baseline to centre the glyph box vertically. For example, with a height of 60, an ascent
        // of -28 and a descent of 7, the baseline is 30 + 10.5 = 40.5.
        canvas.drawText(text, width / 2, height / 2 - ((textPaint.descent() + textPaint.ascent()) / 2), textPaint);

        canvas.restoreToCount(count);
    }

    @Override
    public int getIntrinsicWidth() {
        // Returns -1 unless the builder set a width.
        return width;
    }

    @Override
    public int getIntrinsicHeight() {
        return height;
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void setAlpha(int alpha) {
        textPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        textPaint.setColorFilter(cf);
    }


    /**
     * Stage for choosing the shape of the drawable.
     */
    public static interface ShapeStage {

        /**
         * Returns this same builder so that size and text style can be set before a shape is
         * chosen.
         */
        public StyleStage style();

        /**
         * Creates a rectangular shape
         */
        public TextDrawable rect(String text, int fillColor);

        /**
         * Creates a rounded rectangular shape with a rounding radius
         *
         * @param radius rounding radius
         */
        public TextDrawable roundRect(String text, int fillColor, int radius);

        /**
         * Creates an oval shape
         */
        public TextDrawable oval(String text, int fillColor);
    }


    /**
     * Returned after a shape has been chosen.
     */
    public interface Stage {
    }

    /**
     * Stage for setting the size and text style.
     */
    public static interface StyleStage {

        /**
         * Width
         *
         * @param width width in pixels
         */
        public StyleStage width(int width);

        /**
         * Height
         *
         * @param height height in pixels
         */
        public StyleStage height(int height);

        /**
         * A size in pixels; leaving the default of -1 derives it from the bounds.
         */
        public StyleStage fontSize(int fontSize);

        /**
         * Color of the text to be drawn on shape
         *
         * @param color text color
         */
        public StyleStage textColor(int color);

        /**
         * Returns this builder as a ShapeStage, where a shape method finishes the build.
         */
        public ShapeStage shape();

    }

    /**
     * The Class Builder.
     */
    public static class Builder implements StyleStage, ShapeStage, Stage {

        /**
         * The width.
         */
        private int width;

        /**
         * The height.
         */
        private int height;

        /**
         * The font size.
         */
        private int fontSize;

        /**
         * The text.
         */
        private String text;

        /**
         * The shape.
         */
        private RectShape shape;

        /**
         * The text color.
         */
        public int textColor;

        /**
         * The border width.
         */
        private int borderWidth;

        /**
         * The font.
         */
        private Typeface typeface;

        /**
         * The fill color.
         */
        private int fillColor;

        /**
         * The bold flag.
         */
        private boolean bold;

        /**
         * The upper case.
         */
        private boolean upperCase;

        /**
         * The corner radius.
         */
        public float cornerRadius;

        /**
         * Instantiates a new builder.
         */
        private Builder() {
            // -1 for width, height and fontSize means the value is taken from the bounds when
            // drawing, and a borderWidth of 0 means draw skips the border.
            text = "";
            fillColor = Color.GRAY;
            textColor = Color.WHITE;
            borderWidth = 0;
            width = -1;
            height = -1;
            shape = new RectShape();
            typeface = Typeface.create("sans-serif-light", Typeface.NORMAL);
            fontSize = -1;
            bold = false;
            upperCase = false;
        }

        @Override
        public StyleStage style() {
            return this;
        }

        @Override
        public TextDrawable rect(String text, int fillColor) {
            // The Stage returned by the shape setter is ignored; only its side effect on shape
            // matters here.
            rectShape();
            return build(text, fillColor);
        }

        @Override
        public TextDrawable roundRect(String text, int fillColor, int radius) {
            // The radius sets both the fill corners, through the RoundRectShape, and the border
            // corners, through cornerRadius.
            roundRectShape(radius);
            return build(text, fillColor);
        }

        @Override
        public TextDrawable oval(String text, int fillColor) {
            ovalShape();
            return build(text, fillColor);
        }

        @Override
        public ShapeStage shape() {
            return this;
        }

        @Override
        public StyleStage width(int width) {
            this.width = width;
            return this;
        }

        @Override
        public StyleStage height(int height) {
            this.height = height;
            return this;
        }

        @Override
        public StyleStage fontSize(int fontSize) {
            this.fontSize = fontSize;
            return this;
        }

        @Override
        public StyleStage textColor(int color) {
            this.textColor = color;
            return this;
        }

        /**
         * Each call builds a new drawable from the builder's current values after replacing the
         * fill and text. A drawable already built keeps its own copies.
         */
        public TextDrawable build(String text, int color) {
            this.fillColor = color;
            this.text = text;
            return new TextDrawable(this);
        }

        /**
         * Stage declares no methods, so nothing can be chained on the result; a build needs the
         * builder reference.
         */
        public Stage rectShape() {
            shape = new RectShape();
            return this;
        }

        public Stage ovalShape() {
            shape = new OvalShape();
            return this;
        }

        public Stage roundRectShape(int radius) {
            cornerRadius = radius;
            // Eight values give an x and a y radius for each of the four corners.
            float[] radii = new float[]{radius, radius, radius, radius,
                    radius, radius, radius, radius};
            // Null inner rectangle and inner radii give a solid rounded rectangle with no hole.
            shape = new RoundRectShape(radii, null, null);
            return this;
        }

    }

}
