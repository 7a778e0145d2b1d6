/*
 * Describes one mail as the server sends it, plus the local flags read, rewarded and mark, which
 * have no explicit JSON key. A mail is identified by its id and type together, and canClaim
 * decides from the flags whether the mail still counts as claimable.
 */
package com.dalvozo.worm.module.net.entity;

import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class MailInfo {

    public static final int TYPE_SYSTEM = 1;
    public static final int TYPE_USER = 2;

    /**
     * MailGetListHandler sets MARK_LOCAL on stored mails and MARK_REMOTE on server mails; when two
     * copies tie in the sort, the remote copy comes first.
     */
    public static final int MARK_LOCAL = 1;
    public static final int MARK_REMOTE = 2;

    @SerializedName("mail_id")
    public long mail_id_xing;
    @SerializedName("mail_type")
    public int type;
    @SerializedName("title") public String title;
    @SerializedName("content") public String content;
    @SerializedName("imgurl") public String icon;
    @SerializedName("add_time") public long timestamp;
    @SerializedName("attachment") public List<Annex> annexs;

    public boolean read;
    public boolean rewarded;

    //is it a local mail?
    public int mark;

    public boolean hasAnnexes() {
        return annexs != null && !annexs.isEmpty();
    }

    public boolean canClaim() {
        // True while the mail is unread, and also after reading if it has annexes that are not yet
        // rewarded; e.g. read=true, two annexes and rewarded=false gives true.
        return !read || (hasAnnexes() && !rewarded);
    }

    /**
     * Equal ids with different types count as different mails; a null argument never matches, so
     * the dedup loop can start with no previous mail.
     */
    public boolean isSameMail(@Nullable MailInfo another) {
        if (another == null) {
            return false;
        }
        return mail_id_xing == another.mail_id_xing && type == another.type;
    }

    @Override
    public String toString() {
        return "MailInfo{" +
                "id=" + mail_id_xing +
                ", type=" + type +
                ", title='" + title + '\'' +
                ", content='" + content + '\'' +
                ", icon='" + icon + '\'' +
                ", timestamp=" + timestamp +
                ", annexs=" + annexs +
                ", read=" + read +
                ", rewarded=" + rewarded +
                ", mark=" + mark +
                '}';
    }

    public static class Annex {

        @SerializedName("name") public String name;
        @SerializedName("type") public int type;
        @SerializedName("coin") public int coin;//金币数量
        @SerializedName("imgurl") public String imageUrl;
        @SerializedName("diamond") public int diamond;//钻石
        @SerializedName("skin_id") public int skinId;//皮肤id
    }
}
