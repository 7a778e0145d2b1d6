/*
 * Builds SkinInfo objects from the skin configs that ConfigManager supplies and hands them out
 * either by id or by weighted random choice. applyConfigs maps each config's skin_id to a row of
 * the static drawable tables, which hold the bundled images a SkinInfo falls back to when its URLs
 * fail. Every skin goes into allSkins, while only displayed ones go into availableSkins and add
 * their use_probability to totalProbability. The single instance loads the configs when first
 * requested, and applyConfigs can be called again to rebuild both lists, which getSkinById and
 * pickRandomSkin then read.
 */
package com.dalvozo.worm.module.game.skin;

import com.dalvozo.worm.R;
import com.dalvozo.worm.manager.ConfigManager;
import com.dalvozo.worm.helper.config.SkinConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

//蛇皮肤管理
public class SkinManager {
    /**
     * Drop drawable per skin. This table and the head, body and wreck tables are parallel rows
     * indexed by skin_id minus 1, and each needs at least as many rows as headIds, since
     * applyConfigs clamps against its length.
     */
    private static int[] dropIds = new int[]{
            R.drawable.food_7,
            R.drawable.food_8,
            R.drawable.food_4,
            R.drawable.food_1,
            R.drawable.food_10,
            R.drawable.food_8,
            R.drawable.food_8,
            R.drawable.skin8_drop,
            R.drawable.food_7,
            R.drawable.food_8,
            R.drawable.food_1,
            R.drawable.food_4,
            R.drawable.food_10,
            R.drawable.food_1,
            R.drawable.food_1,
            R.drawable.food_1,
            R.drawable.food_5,
            R.drawable.food_1,
            R.drawable.skin19_drop,
    };
    private static float[] probabilities = new float[]{
            0.5f, 0.5f, 0.5f, 0.5f, 0.5f, 0.5f, 0.5f,
            0.5f, 0.5f, 0.5f, 0.647f, 0.647f, 0.647f, 0.647f,
            0.647f, 0.647f, 0.647f, 0.647f,
    };

    private static int[] headIds = new int[]{
            R.drawable.skin1_head, R.drawable.skin2_head,
            R.drawable.skin3_head, R.drawable.skin4_head,
            R.drawable.skin5_head, R.drawable.skin6_head,
            R.drawable.skin7_head, R.drawable.skin8_head,
            R.drawable.skin9_head, R.drawable.skin10_head,
            R.drawable.skin11_head, R.drawable.skin12_head,
            R.drawable.skin13_head, R.drawable.skin14_head,
            R.drawable.skin15_head, R.drawable.skin16_head,
            R.drawable.skin17_head, R.drawable.skin18_head,
            R.drawable.skin19_head
    };

    /**
     * Each row lists a skin's body types in order; in resource mode its length becomes
     * bodyTypeCount, e.g. the 17th row gives 3.
     */
    private static int[][] bodyIds = new int[][]{
            new int[]{R.drawable.skin1_body1},
            new int[]{R.drawable.skin2_body1},
            new int[]{R.drawable.skin3_body1},
            new int[]{R.drawable.skin4_body1},
            new int[]{R.drawable.skin5_body1},
            new int[]{R.drawable.skin6_body1},
            new int[]{R.drawable.skin7_body1, R.drawable.skin7_body2},
            new int[]{R.drawable.skin8_body1},
            new int[]{R.drawable.skin9_body1, R.drawable.skin9_body2},
            new int[]{R.drawable.skin10_body1},
            new int[]{R.drawable.skin11_body1},
            new int[]{R.drawable.skin12_body1},
            new int[]{R.drawable.skin13_body1, R.drawable.skin13_body2},
            new int[]{R.drawable.skin14_body1, R.drawable.skin14_body2},
            new int[]{R.drawable.skin15_body1, R.drawable.skin15_body2},
            new int[]{R.drawable.skin16_body1},
            new int[]{R.drawable.skin17_body1, R.drawable.skin17_body2, R.drawable.skin17_body3},
            new int[]{R.drawable.skin18_body1, R.drawable.skin18_body2},
            new int[]{R.drawable.skin19_body1}
    };

    /**
     * Wreck images per skin; most rows reuse the body drawables, while a few point to dedicated
     * wreck images.
     */
    private static int[][] wreckIds = new int[][]{
            new int[]{R.drawable.skin1_body1},
            new int[]{R.drawable.skin2_body1},
            new int[]{R.drawable.skin3_body1},
            new int[]{R.drawable.skin4_body1},
            new int[]{R.drawable.skin5_body1},
            new int[]{R.drawable.skin6_wreck1, R.drawable.skin6_wreck2},
            new int[]{R.drawable.skin7_body1, R.drawable.skin7_body2},
            new int[]{R.drawable.skin8_wreck1},
            new int[]{R.drawable.skin9_body1, R.drawable.skin9_body2},
            new int[]{R.drawable.skin10_wreck1},
            new int[]{R.drawable.skin11_body1},
            new int[]{R.drawable.skin12_body1},
            new int[]{R.drawable.skin13_body1, R.drawable.skin13_body2},
            new int[]{R.drawable.skin14_body1, R.drawable.skin14_body2},
            new int[]{R.drawable.skin15_body1, R.drawable.skin15_body2},
            new int[]{R.drawable.skin16_body1},
            new int[]{R.drawable.skin17_body1, R.drawable.skin17_body2, R.drawable.skin17_body3},
            new int[]{R.drawable.skin18_body1, R.drawable.skin18_body2},
            new int[]{R.drawable.skin19_body1}
    };

    /**
     * Keyed by skin_id, not by row index; skins absent here keep tail_id 0, which SkinInfo treats
     * as having no tail drawable.
     */
    private static HashMap<Integer, Integer> tailIds = new HashMap<>();

    private static HashMap<Integer, Float> scales = new HashMap<>();

    private static Random random = new Random();

    static {
        tailIds.put(6, R.drawable.skin6_tail);
        tailIds.put(8, R.drawable.skin8_tail);
        tailIds.put(10, R.drawable.skin10_tail);

        scales.put(6, 1f);
        scales.put(7, 1f);
        scales.put(10, 1f);
        scales.put(13, 1f);
        scales.put(14, 1f);
        scales.put(17, 1f);
        scales.put(18, 1f);
    }

    private static int[] maxCounts = new int[]{300, 300, 300, 300, 300, 60, 50, 20, 10, 6,
                                               60, 60, 60, 60, 60, 60, 60, 60};

    private static SkinManager instance;

    /**
     * The instance is created on first call, and its constructor runs loadConfigs.
     */
    public static SkinManager getInstance() {
        if (instance == null) {
            instance = new SkinManager();
        }
        return instance;
    }

    private ArrayList<SkinInfo> availableSkins = new ArrayList<>();
    /**
     * Sum of use_probability over availableSkins; applyConfigs resets it to 0 and recomputes it.
     */
    private int totalProbability = 100;

    /**
     * Every configured skin, displayed or not, for lookup by id.
     */
    private ArrayList<SkinInfo> allSkins = new ArrayList<SkinInfo>();

    private SkinManager() {

        loadConfigs();
    }

    private void loadConfigs() {
        ArrayList<SkinConfig> skinConfigs = ConfigManager.getInstance().getSkinInfos();
        applyConfigs(skinConfigs);
    }

    /**
     * Picks by cumulative weight: with weights 30 and 70 (total 100), rand 0 to 29 selects the
     * first skin and 30 to 99 the second. totalProbability must be positive because Random.nextInt
     * rejects 0 or less, and availableSkins must not be empty for the fallback.
     */
    public SkinInfo pickRandomSkin() {
        int rand = random.nextInt(totalProbability);
        int tempProbability = 0;
        int count = availableSkins.size();
        SkinInfo chosenInfo = null;
        for (int i = 0; i < count; i++) {
            SkinInfo skinInfo = availableSkins.get(i);
            tempProbability += skinInfo.use_probability;
            if (rand < tempProbability) {
                chosenInfo = skinInfo;
                break;
            }
        }
        // Fallback for when the running sum never exceeds rand; the first available skin is
        // returned.
        if (chosenInfo == null) {
            chosenInfo = availableSkins.get(0);
        }
        return chosenInfo;
    }

    /**
     * Searches allSkins by skin_id. Unknown ids go through the random fallback below, and if that
     * id is also missing the first configured skin is returned, so allSkins must not be empty
     * then.
     */
    public SkinInfo getSkinById(int id) {
        SkinInfo info = null;
        for (SkinInfo skinInfo : allSkins) {
            if (skinInfo.skin_id == id) {
                info = skinInfo;
                break;
            }
        }
        if (info == null) {
            //未知的皮肤id时 随机取 id 在 [1,5] 的皮肤
            int index = 1 + random.nextInt(5);
            for(SkinInfo si : allSkins) {
                if(si.skin_id == index) {
                    info = si;
                    break;
                }
            }

            if(info == null) {
                info = allSkins.get(0);
            }
        }
        return info;
    }

    /**
     * Rebuilds both lists from scratch, so skins missing from skinInfos drop out. Both lists keep
     * the input order, which decides the skin that the get(0) fallbacks return.
     */
    public void applyConfigs(ArrayList<SkinConfig> skinInfos) {
        allSkins.clear();
        availableSkins.clear();
        totalProbability = 0;
        int count = skinInfos.size();
        int length = headIds.length;
        for (int i = 0; i < count; i++) {
            SkinConfig skinConfig = skinInfos.get(i);
            SkinInfo skinInfo = new SkinInfo();
            skinInfo.skin_id = skinConfig.skin_id;
            skinInfo.snake_head_img_url = skinConfig.snake_head_img_url;
            skinInfo.snake_body_img_urls = skinConfig.snake_body_img_urls;
            skinInfo.snake_tail_img_url = skinConfig.snake_tail_img_url;
            skinInfo.snake_wreck_img_urls = skinConfig.snake_wreck_img_urls;
            skinInfo.snake_food_img_url = skinConfig.snake_food_img_url;
            skinInfo.render_tag = skinConfig.need_filter_edge;
            skinInfo.snake_head_anchor_y_pos = skinConfig.snake_head_anchor_y_pos;
            skinInfo.use_probability = skinConfig.use_probability;
            skinInfo.is_display = skinConfig.is_display;
            // Out-of-range ids are clamped to row 0, e.g. skin_id 25 gives 24, which is past the
            // 19 rows, and skin_id 0 gives -1; both get skin 1's drawables.
            int index = skinConfig.skin_id - 1;
            if (index >= length) {
                index = 0;
            }
            if (index < 0) {
                index = 0;
            }
            skinInfo.head_id = headIds[index];
            skinInfo.body_ids = bodyIds[index];
            skinInfo.drop_id = dropIds[index];
            skinInfo.wreck_ids = wreckIds[index];

            if (tailIds.containsKey(skinConfig.skin_id)) {
            	skinInfo.tail_id = tailIds.get(skinConfig.skin_id);
            }
            // Only displayed skins join the random pool and its weight total; hidden ones can
            // still be reached through getSkinById.
            if (skinConfig.isDisplayed()) {
                availableSkins.add(skinInfo);
                totalProbability += skinConfig.use_probability;
            }

            allSkins.add(skinInfo);
        }
    }
}
