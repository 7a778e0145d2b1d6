/*
 * Holds one leaderboard entry, which Gson fills by field name.
 */
package com.dalvozo.worm.module.net.entity;

public class ScoreInfo {
    public int score;
    public String nickname;
    public String avatar;
}
