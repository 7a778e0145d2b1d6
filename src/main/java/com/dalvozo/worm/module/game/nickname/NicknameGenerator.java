package com.dalvozo.worm.module.game.nickname;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.Random;

/**
 * Random player names, and the name label drawn above a snake.
 */
public class NicknameGenerator {
    /**
     * Twelve adjectives, ten nouns and the numbers 0 to 99 give 12,000 names, so two players can
     * get the same one.
     */
    private static final String[] ADJECTIVES = {"Swift", "Hungry", "Lucky", "Sly", "Brave", "Tiny",
            "Giant", "Happy", "Wild", "Sleepy", "Shiny", "Crazy"};
    private static final String[] NOUNS = {"Worm", "Viper", "Cobra", "Eel", "Python", "Adder",
            "Mamba", "Boa", "Noodle", "Dragon"};
    /**
     * One shared generator with no fixed seed, so the names differ from run to run.
     */
    private static final Random random = new Random();

    /**
     * A name for the player.
     */
    public static String generate() {
        return randomName();
    }

    /**
     * An adjective, a noun and a number, such as LuckyViper42.
     */
    public static String randomName() {
        // The number has no padding, so it may be one digit, as in SlyEel7.
        return ADJECTIVES[random.nextInt(ADJECTIVES.length)] + NOUNS[random.nextInt(NOUNS.length)]
                + random.nextInt(100);
    }

    /**
     * The name in white with a dark outline, on a transparent bitmap just large enough for it.
     */
    public static Bitmap generate(String name) {
        // A null name draws as an empty label instead of failing.
        String text = name == null ? "" : name;
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(28);
        paint.setStrokeWidth(4);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        // A 4 px margin on each side leaves room for the outer 2 px of the 4 px stroke. An empty
        // name still gives an 8 px wide bitmap.
        int width = Math.max(1, (int) Math.ceil(paint.measureText(text)) + 8);
        int height = (int) Math.ceil(metrics.bottom - metrics.top) + 8;
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // metrics.top is negative, so the tallest glyph starts 4 px below the top edge.
        float baseline = 4 - metrics.top;
        // The stroke is drawn first and the fill over it, so only the outer half of the dark
        // stroke stays visible as the outline.
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.argb(200, 0, 0, 0));
        canvas.drawText(text, 4, baseline, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.WHITE);
        canvas.drawText(text, 4, baseline, paint);
        return bitmap;
    }
}
