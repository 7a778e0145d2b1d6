package com.dalvozo.worm.util;

import android.os.SystemClock;

/**
 * Keeps the play figures its callers report: games started and over, kills, skin choices, and the
 * time played between resume and pause.
 */
public class GameStatsTracker {
    private static GameStatsTracker instance;

    public int gamesStarted;
    public int gamesOver;
    public int kills;
    public int skinChoices;
    public long playMillis;
    /**
     * -1 while paused; otherwise the elapsedRealtime of the last resume.
     */
    private long resumedAt = -1;

    public static synchronized GameStatsTracker getInstance() {
        if (instance == null) {
            instance = new GameStatsTracker();
        }
        return instance;
    }

    /**
     * A second resume keeps the first start, so no time is counted twice.
     */
    public synchronized void resume() {
        if (resumedAt < 0) {
            resumedAt = SystemClock.elapsedRealtime();
        }
    }

    /**
     * elapsedRealtime is monotonic and counts deep sleep. A resume at 10,000 and a pause at 70,000
     * add 60,000 ms. A pause without a resume adds nothing.
     */
    public synchronized void pause() {
        if (resumedAt >= 0) {
            playMillis += SystemClock.elapsedRealtime() - resumedAt;
            resumedAt = -1;
        }
    }

    public synchronized void recordGameStart() {
        gamesStarted++;
    }

    public synchronized void reportGameOver() {
        gamesOver++;
    }

    public synchronized void reportKill() {
        kills++;
    }

    /**
     * A skin was chosen or bought.
     */
    public synchronized void report() {
        skinChoices++;
    }
}
