/*
 * Caches mail data per user. The current uid from LoginHelper picks a SharedPreferences file named
 * "mail_" plus that uid, which holds the mail list as Gson JSON and two long timestamps. Every
 * public method reaches the file through getPrefs, which keeps the last file and uid in static
 * fields and reopens the file only when the uid changes.
 */
package com.dalvozo.worm.helper.pref;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dalvozo.worm.base.SkApplication;
import com.dalvozo.worm.module.login.LoginHelper;
import com.dalvozo.worm.module.net.entity.MailInfo;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * 邮件缓存
 */
public class MailPreUtil {

    private static final Gson gson = new Gson();

    private static SharedPreferences prefs;
    private static String cachedUserId;

    /**
     * A missing key gives a new empty list. JSON that fails to parse is logged and also gives an
     * empty list, so a bad cache does not throw to the caller.
     */
    @NonNull
    public static List<MailInfo> getMailList() {
        String json = getPrefs(LoginHelper.getOrCreateUid()).getString("mail", null);
        if (json == null) {
            return new ArrayList<>();
        }
        try {
            return gson.fromJson(json, new MailInfoListType().getType());
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    /**
     * Returns 0 when no read time has been saved for this user.
     */
    public static long getPublicMailReadTime() {
        return getPrefs(LoginHelper.getOrCreateUid()).getLong("public_mail_read_time", 0);
    }

    /**
     * Returns 0 when no mail time has been saved for this user.
     */
    public static long getLastPublicMailTime() {
        return getPrefs(LoginHelper.getOrCreateUid()).getLong("last_public_mail_time", 0);
    }

    /**
     * cachedUserId is null on the first call, so equals throws and is caught, leaving sameUid
     * false and forcing the file to be opened. Example: two calls for uid "a" reuse one
     * SharedPreferences, and a later call for "b" opens "mail_b".
     */
    private static SharedPreferences getPrefs(@Nullable String userId) {
        boolean sameUid = false;
        try {
            sameUid = cachedUserId.equals(userId);
        } catch (NullPointerException ignored) {
        }
        cachedUserId = userId;
        if (!sameUid || prefs == null) {
            prefs = SkApplication.getInstance().getSharedPreferences("mail_" + userId,
                    Context.MODE_PRIVATE);
        }
        return prefs;
    }

    public static boolean hasMailList() {
        return getPrefs(LoginHelper.getOrCreateUid()).contains("mail");
    }

    public static void saveMailList(List<MailInfo> mailInfos) {
        getPrefs(LoginHelper.getOrCreateUid()).edit().putString("mail", gson.toJson(mailInfos)).commit();
    }

    public static void setPublicMailReadTime(long readTime) {
        getPrefs(LoginHelper.getOrCreateUid()).edit().putLong("public_mail_read_time", readTime).commit();
    }

    public static void setLastPublicMailTime(long lastMailTime) {
        getPrefs(LoginHelper.getOrCreateUid()).edit().putLong("last_public_mail_time", lastMailTime).commit();
    }

    /**
     * TypeToken subclass that captures ArrayList<MailInfo>, so Gson knows the element type when it
     * rebuilds the list.
     */
    @SuppressWarnings("serial")
    static class MailInfoListType extends TypeToken<ArrayList<MailInfo>> {

    }
}
