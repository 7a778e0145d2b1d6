/*
 * Stacks a zoomable image view under the border overlay, both filling the layout, and keeps their
 * crop padding in step so that the drawn frame matches the region getClipBitmap returns. Padding
 * setters take dp and convert it to pixels. They derive a vertical padding from the screen size
 * and pass both values to the two children.
 */
package com.dalvozo.worm.helper.clip;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

public class ClipImageLayout extends RelativeLayout {

    private ClipZoomImageView zoomImageView;
    private ClipImageBorderView borderView;
    /**
     * Stored as a Context but cast to Activity by the padding setters, so the layout must be
     * inflated by an Activity for those calls to work.
     */
    private Context activity;
    private int padding = 20;

    public ClipImageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        activity = context;
        zoomImageView = new ClipZoomImageView(context);
        borderView = new ClipImageBorderView(context);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        this.addView(zoomImageView, lp);
        this.addView(borderView, lp);
        // Default of 20 dp converted to pixels and applied as horizontal padding, with square mode
        // left on.
        padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, padding,
                getResources().getDisplayMetrics());
        zoomImageView.setHorizontalPadding(padding);
        borderView.setHorizontalPadding(padding);
    }

    public Bitmap getClipBitmap() {
        return zoomImageView.getClippedBitmap();
    }

    public void setHorizontalPadding(int horizontalPadding) {
        padding = horizontalPadding;
        horizontalPadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, horizontalPadding,
                getResources().getDisplayMetrics());
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) activity).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int layoutWidth = metrics.widthPixels;
        int layoutHeight = metrics.heightPixels;
        // The inside rectangle keeps the screen's aspect ratio. Example: a 1080x1920 screen with
        // 40 px padding gives width 1000, height 1000 / 1080 * 1920 = 1777 and vertical padding
        // (1920 - 1777) / 2 = 71.
        int insideSquareSize = layoutWidth - 2 * horizontalPadding;
        int insideRectHeightHalf = (int) ((insideSquareSize * 1f) / layoutWidth * layoutHeight);
        int verticalPadding = (layoutHeight - insideRectHeightHalf) / 2;
        zoomImageView.setHorizontalPadding(horizontalPadding, verticalPadding);
        borderView.setHorizontalPadding(horizontalPadding, verticalPadding);
    }

    public void setImage(String path) {
        // Asks BitmapFileHelper for a sampled decode with 600 and 800 as the target size.
        Bitmap bitmap = BitmapFileHelper.decodeSampledFile(path, 600, 800);
        zoomImageView.setImageBitmap(bitmap);
    }

    public void setSquarePadding(int squarePadding) {
        padding = squarePadding;
        squarePadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, squarePadding,
                getResources().getDisplayMetrics());
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) activity).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        int layoutWidth = metrics.widthPixels;
        int layoutHeight = metrics.heightPixels;
        // Example: a 1080x1920 screen with 40 px padding gives a 1000 px square and vertical
        // padding (1920 - 1000) / 2 = 460.
        int insideSquareSize = layoutWidth - 2 * squarePadding;
        int verticalPadding = (layoutHeight - insideSquareSize) / 2;
        zoomImageView.setHorizontalPadding(squarePadding, verticalPadding);
        borderView.setHorizontalPadding(squarePadding, verticalPadding);
    }
}
