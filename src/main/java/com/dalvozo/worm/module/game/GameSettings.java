/*
 * Reads and stores the game type (default 2) and the remaining countdown seconds (default 300) in
 * GamePrefs, and formats a second count as minutes and seconds.
 */
package com.dalvozo.worm.module.game;

import com.dalvozo.worm.helper.pref.GamePrefs;

public class GameSettings {

    public static int getGameType() {
        return GamePrefs.getInstance().getInt("game_type", 2);
    }

    public static int getRemainTime() {
        return GamePrefs.getInstance().getInt("REMAIN_TIME", 300);
    }

    public static String formatTime(int seconds) {
        int secs = seconds % 60;
        // Minutes get a leading "0" and seconds are padded to two digits, e.g. 300 gives "05:00"
        // and 65 gives "01:05".
        String time = "0" + (seconds / 60) + ":" + ((secs < 10) ? "0" + secs : secs);
        return time;
    }

    public static void saveRemainTime(int time) {
        GamePrefs.getInstance().putInt("REMAIN_TIME", time);
    }

    public static void saveGameType(int type) {
        GamePrefs.getInstance().putInt("game_type", type);
    }
}
