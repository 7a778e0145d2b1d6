/*
 * Holds one snake skin's settings and builds the image arrays the game draws it with. loadImages
 * first tries the remote URLs through SkinLoadUtil. If the head or any body image is missing, or
 * loading throws, it switches to the bundled drawable ids. The chosen mode is kept in
 * useDefaultImages and also decides what getImages and getWreckCount return, so loadImages should
 * run before them. Both paths fill the same layout: slot 0 the name from NicknameGenerator, slot 1
 * head, slot 2 tail, slots 3 onward body images, and both record head and tail sizes relative to
 * the first body image.
 */
package com.dalvozo.worm.module.game.skin;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.dalvozo.worm.R;
import com.dalvozo.worm.helper.clip.BitmapUtil;
import com.dalvozo.worm.helper.config.SkinLoadUtil;
import com.dalvozo.worm.module.game.nickname.NicknameGenerator;
import com.dalvozo.worm.module.game.util.ResUtil;

import java.util.ArrayList;

public class SkinInfo {
    public static final int Z_ORDER_NAME = 1;
    public static final int Z_ORDER_HEAD = 2;
    public static final int Z_ORDER_TAIL = 3;
    public static final int Z_ORDER_BODY0 = 4;
    public static final int Z_ORDER_BODY1 = 5;
    public static final int Z_ORDER_BODY2 = 6;
    public static final int Z_ORDER_BODY3 = 7;
    public static final int Z_ORDER_BODY4 = 8;
    public static final int Z_ORDER_BODY5 = 9;
    public static final int Z_ORDER_BODY6 = 10;

    public static final float RENDER_TAG_DEFAULT = 0.0f;
    public static final float RENDER_TAG_FILTER = 1.0f;

    /**
     * Maps body type indexes 0 to 6 to their z-order values, which follow the name, head and tail
     * values.
     */
    public static int[] bodyZIndexArray = new int[]{
            Z_ORDER_BODY0, Z_ORDER_BODY1,
            Z_ORDER_BODY2, Z_ORDER_BODY3,
            Z_ORDER_BODY4, Z_ORDER_BODY5,
            Z_ORDER_BODY6};

    public int head_id;
    public int tail_id;
    public int[] body_ids;
    public int[] wreck_ids;
    public int drop_id;

    public int skin_id;
    public String snake_head_img_url;

    public ArrayList<String> snake_body_img_urls = new ArrayList<>();

    public String snake_tail_img_url;
    public float snake_head_anchor_y_pos;
    public float render_tag = RENDER_TAG_DEFAULT;

    public ArrayList<String> snake_wreck_img_urls = new ArrayList<>();
    public String snake_food_img_url;

    public float headRateW, headRateH;//头部  的 相对于 身体 图片 的 长宽 比率
    public float tailRateW, tailRateH;//尾部  的 相对于 身体 图片 的 长宽 比率

    public int use_probability;

    /**
     * Drawable used for any wreck or food image whose URL yields no bitmap in remote mode.
     */
    private int defaultWreckResId = R.drawable.skin8_wreck1;
    //正常蛇身 节点类型 数量
    public int bodyTypeCount = 1;

    /**
     * Once loadImages falls back to resources this stays true, so later calls go straight to the
     * bundled ids and never retry the URLs.
     */
    private boolean useDefaultImages = false;
    public int is_display = 0;

    /**
     * Resource mode returns the wreck drawable ids as Integers with drop_id appended, e.g.
     * wreck_ids {a, b} gives {a, b, drop_id}; these are ids, while the remote path returns
     * bitmaps.
     */
    private Object[] getWreckArray() {
        Object[] images = new Object[wreck_ids.length + 1];
        for (int i = 0; i < wreck_ids.length; i++) {
            images[i] = wreck_ids[i];
        }
        images[wreck_ids.length] = drop_id;
        return images;
    }

    /**
     * Decodes head, tail and body drawables into the shared layout; slot 0 is left empty for
     * loadImages to fill.
     */
    private Object[] getResourceImages() {
        int count = body_ids.length;
        Object[] images = new Object[count + 3];

        Bitmap headBitmap = ResUtil.getBitmapFromRes(head_id);
        // A tail_id of 0 or -1 means the skin has no tail drawable, and a 2x2 blank bitmap is used
        // instead so the ratio math below still has a size.
        Bitmap tailBitmap = (tail_id == 0 || tail_id == -1 ? null : ResUtil
                .getBitmapFromRes(tail_id));
        if (tailBitmap == null) {
            tailBitmap = BitmapUtil.createBlankBitmap(2, 2);
        }
        images[1] = headBitmap;
        images[2] = tailBitmap;
        // These 100 values are used only when body_ids is empty; otherwise the first body image
        // sets the reference size.
        int bodyWidth = 100, bodyHeight = 100;
        for (int i = 0; i < count; i++) {
            Bitmap bodyBitmap = ResUtil.getBitmapFromRes(body_ids[i]);
            images[i + 3] = bodyBitmap;
            if (i == 0) {
                bodyWidth = bodyBitmap.getWidth();
                bodyHeight = bodyBitmap.getHeight();
            }
        }
        // Sizes are relative to the first body image, e.g. a 150x120 head over a 100x100 body
        // gives headRateW 1.5 and headRateH 1.2, and the 2x2 blank tail gives 0.02.
        headRateW = 1f * headBitmap.getWidth() / bodyWidth;
        headRateH = 1f * headBitmap.getHeight() / bodyHeight;
        tailRateW = 1f * tailBitmap.getWidth() / bodyWidth;
        tailRateH = 1f * tailBitmap.getHeight() / bodyHeight;

        return images;
    }

    /**
     * Remote mode: one bitmap per wreck type, then the food bitmap in the final slot.
     */
    private Object[] getWreckBitmaps() {
        int count = getWreckCount();
        Object[] images = new Object[count + 1];
        int wreckCount = snake_wreck_img_urls.size();

        for (int i = 0; i < count; i++) {
            // Body URLs are read only when there are no wreck URLs, because getWreckCount then
            // returns bodyTypeCount, which loadImages set to the body URL count; an empty wreck
            // URL entry falls back to the first body URL.
            String imgUrl = (i < wreckCount) ? snake_wreck_img_urls.get(i) : snake_body_img_urls.get(i);
            if (i < wreckCount && TextUtils.isEmpty(imgUrl)) {
                imgUrl = snake_body_img_urls.get(0);
            }
            Bitmap wreckBitmap = SkinLoadUtil.getBitmapByUrl(imgUrl);
            if (wreckBitmap == null) {
                wreckBitmap = ResUtil
                        .getBitmapFromRes(defaultWreckResId);
            }
            images[i] = wreckBitmap;
        }

        Bitmap foodBitmap = SkinLoadUtil.getBitmapByUrl(snake_food_img_url);
        if (foodBitmap == null) {
            foodBitmap = ResUtil
                    .getBitmapFromRes(defaultWreckResId);
        }
        images[count] = foodBitmap;

        return images;
    }

    /**
     * Returns null if the head or any body URL yields no bitmap or anything throws, which makes
     * loadImages switch to resources; a missing tail alone is allowed.
     */
    private Object[] loadSnakeBitmaps() {
        int snakeCount = snake_body_img_urls.size();
        Object[] images = new Object[snakeCount + 3];

        Bitmap headBitmap;
        try {
            headBitmap = SkinLoadUtil.getBitmapByUrl(snake_head_img_url);
            if (headBitmap == null) {
                return null;
            }
            images[1] = headBitmap;
            int bodyWidth = 100, bodyHeight = 100;
            for (int i = 0; i < snakeCount; i++) {
                Bitmap bodyBmp = SkinLoadUtil.getBitmapByUrl(snake_body_img_urls.get(i));
                if (bodyBmp == null) {
                    return null;
                }
                images[i + 3] = bodyBmp;
                if (i == 0) {
                    bodyWidth = bodyBmp.getWidth();
                    bodyHeight = bodyBmp.getHeight();
                }
            }
            Bitmap tailBmp = SkinLoadUtil.getBitmapByUrl(snake_tail_img_url);
            if (tailBmp == null) {
                tailBmp = BitmapUtil.createBlankBitmap(2, 2);
            }

            images[2] = tailBmp;

            headRateW = 1f * headBitmap.getWidth() / bodyWidth;
            headRateH = 1f * headBitmap.getHeight() / bodyHeight;
            tailRateW = 1f * tailBmp.getWidth() / bodyWidth;
            tailRateH = 1f * tailBmp.getHeight() / bodyHeight;

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }

        return images;
    }

    /**
     * The result depends on the mode chosen by the last loadImages call.
     */
    public Object[] getImages() {
        if (useDefaultImages) {
            return getWreckArray();
        } else {
            return getWreckBitmaps();
        }
    }

    /**
     * In remote mode with no wreck URLs, the body types double as wreck types, e.g. two body URLs
     * and no wreck URLs give 2.
     */
    public int getWreckCount() {
        if (useDefaultImages) {
            return wreck_ids.length;
        } else {
            int wreckCount = snake_wreck_img_urls.size();
            return wreckCount == 0 ? bodyTypeCount : wreckCount;
        }
    }

    /**
     * Sets bodyTypeCount from whichever source was used, so it matches the number of body slots
     * from index 3 on.
     */
    public Object[] loadImages(String snakeName) {
        Object[] images = null;
        if (useDefaultImages) {
            images = getResourceImages();
            bodyTypeCount = body_ids.length;
        } else {
            images = loadSnakeBitmaps();
            bodyTypeCount = this.snake_body_img_urls.size();
            if (images != null) {
                useDefaultImages = false;
            } else {
                useDefaultImages = true;

                images = getResourceImages();
                bodyTypeCount = body_ids.length;
            }
        }

        // Slot 0 is filled last, after either path has built the array.
        images[0] = NicknameGenerator.generate(snakeName);
        return images;
    }
}
