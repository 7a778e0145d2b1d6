/*
 * Displays one shop entry for a skin: bind fills the name, cost and image from a SkinConfig and
 * sets the visibility of the price, coin icon and selected label from ownership and the config's
 * selected flag. The child views are looked up once after inflation, so a recycled cell can be
 * bound again and again.
 */
package com.dalvozo.worm.module.home.skin;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalvozo.worm.R;
import com.dalvozo.worm.helper.config.SkinConfig;
import com.dalvozo.worm.image.ImageLoaderUtil;

/**
 * 商店页中的皮肤单元，包括皮肤图片、皮肤cost 、皮肤的名字、是否使用
 *
 */
public class SkinCell extends LinearLayout {

    private TextView nameText;
    private ImageView skinImage;
    private TextView costText;
    private ImageView coinIcon;
    private TextView selectedText;
    private LinearLayout priceLayout;
    private Context context;

    public SkinCell(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public SkinCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    private void initViews() {
        // Inflating with this cell as root is what the findViewById calls below depend on.
        LayoutInflater.from(context).inflate(R.layout.skin_item, this);
        nameText = findViewById(R.id.name);
        skinImage = findViewById(R.id.skin_image);

        costText = findViewById(R.id.price);
        coinIcon = findViewById(R.id.coin_icon);
        selectedText = findViewById(R.id.is_selected);
        priceLayout = findViewById(R.id.price_layout);
    }

    /**
     * bind
     * 函数：设置皮肤cost 、皮肤的名字、是否已购买、是否使用
     */
    public void bind(SkinConfig skinConfig, boolean isOwned) {

        String skin = "------>SkinCell update skinConfig==" + skinConfig.toString();

        nameText.setText(skinConfig.name);
        costText.setText("" + skinConfig.cost);

        // A reused cell points the same ImageView at the new config's URL on each bind.
        ImageLoaderUtil.load(skinConfig.imgurl, skinImage);

        // Owned cells hide the price and its coin icon, and the skin in use shows the selected
        // label; INVISIBLE keeps the space so cells keep one size.
        priceLayout.setVisibility(isOwned ? INVISIBLE : VISIBLE);
        coinIcon.setVisibility(isOwned ? INVISIBLE : VISIBLE);
        selectedText.setVisibility(skinConfig.isSelected() ? VISIBLE : INVISIBLE);
    }
}
