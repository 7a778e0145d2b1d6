package com.dalvozo.worm.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

import com.dalvozo.worm.image.ImageLoaderUtil;
import com.dalvozo.worm.util.DensityUtils;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * A round avatar with a white ring; an empty or failed avatar shows the default image.
 */
public class HeadIconView extends CircleImageView {

    public HeadIconView(Context context) {
        this(context, null);
    }

    public HeadIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBorderColor(Color.WHITE);
        // Set after super, so this white 2 dp ring replaces any border width and colour given in
        // the layout attributes.
        setBorderWidth(DensityUtils.dpToPx(context, 2));
    }

    /**
     * The url may point into the assets (file:///android_asset/...).
     */
    public void loadAvatar(String url) {
        ImageLoaderUtil.loadHeadImage(url, this);
    }

    /**
     * A thinner ring, for small avatars such as the rows of a list.
     */
    public void setSmallMask() {
        // Only the width changes; the ring stays white.
        setBorderWidth(DensityUtils.dpToPx(getContext(), 1));
    }
}
