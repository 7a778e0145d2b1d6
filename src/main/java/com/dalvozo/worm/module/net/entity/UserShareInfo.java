/*
 * Plain holder for a user's share rewards, share link and share code.
 */
package com.dalvozo.worm.module.net.entity;

public class UserShareInfo {
    public int total_reward;
    public int today_reward;
    public String share_link;
    public String share_code;
}
