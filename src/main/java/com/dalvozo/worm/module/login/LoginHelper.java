/*
 * Static store for the current user's profile and wallet, backed by the private SharedPreferences
 * file login_user under the keys defined in UserInfo. Readers fill missing values with defaults,
 * and some of them also write. getUserInfo and getOrCreateUid generate and store a uid when none
 * is stored, and getUserInfo does the same for the nickname. Every write uses commit(), which
 * finishes synchronously before the method returns.
 */
package com.dalvozo.worm.module.login;

import static com.dalvozo.worm.module.login.UserInfo.*;

import android.app.Activity;
import android.content.SharedPreferences;

import com.dalvozo.worm.base.SkApplication;
import com.dalvozo.worm.module.game.nickname.NicknameGenerator;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

public class LoginHelper {

    /**
     * Opened once when the class loads, so SkApplication's instance must already exist at first
     * use.
     */
    private static SharedPreferences preferences = SkApplication.getInstance().getSharedPreferences("login_user", Activity.MODE_PRIVATE);

    /**
     * 添加金币金额
     */
    public static void addCoin(int value) {// 可能为负数
        // Reads, adds and writes back without clamping, so a stored 10 plus -25 stores -15.
        int targetValue = getCoin() + value;
        preferences.edit().putInt(KEY_COIN, targetValue).commit();
    }

    /**
     * 添加钻石金额
     */
    public static void addDiamond(int val) {
        int r = getDiamond() + val;
        preferences.edit().putInt(KEY_DIAMOND, r).commit();
    }

    /**
     * 获取本地头像地址
     */
    public static String getAvatar() {
        return preferences.getString(KEY_AVATAR, "");
    }

    public static int getCoin() {
        return preferences.getInt(KEY_COIN, 0);
    }

    public static int getDiamond() {
        return preferences.getInt(KEY_DIAMOND, 0);
    }


    public static int getLoginType() {
        // With no stored type the user counts as a visitor, so isVisitor() is true on a fresh
        // install.
        return preferences.getInt(KEY_LOGIN_TYPE, LOGIN_TYPE_VISITOR);
    }

    public static UserInfo getUserInfo() {

        UserInfo userInfo = new UserInfo();

        // "-1" marks a missing uid; ensureUid(null) then generates one and stores it.
        userInfo.uid = preferences.getString(KEY_UID, "-1");
        if (userInfo.uid.equals("-1")) {
            String ensureUid = ensureUid(null);
            userInfo.uid = ensureUid;
        }
        userInfo.nickname = preferences.getString(KEY_NICKNAME,
                "NotNickName");
        // "NotNickName" marks a missing nickname; generateNickname stores the new one, so the next
        // read returns the same name.
        if (userInfo.nickname.equals("NotNickName")) {
            String genNickName = generateNickname(null);
            userInfo.nickname = genNickName;
        }
        userInfo.gender = preferences.getInt(KEY_GENDER, 0);
        userInfo.age = preferences.getInt(KEY_AGE, 0);
        // nextInt(14)+1 gives 1 to 14. The pick is not stored, so each read without a saved avatar
        // may return a different image until saveUserInfo or setAvatar stores one.
        int randomInt = new Random().nextInt(14) + 1;
        String randomAvatar = "file:///android_asset/configImgs/skinb_"
                + randomInt + "_head_user.png";
        userInfo.avatar = preferences.getString(KEY_AVATAR,
                randomAvatar);
        userInfo.register_time = preferences.getLong(KEY_REGISTER_TIME, 0L);
        userInfo.register_device_id = preferences.getString(
                KEY_REGISTER_DEVICE_ID, "");
        userInfo.register_platform = preferences.getInt(KEY_REGISTER_PLATFORM, 0);
        userInfo.qq_uid = preferences.getString(KEY_QQ_UID, "");
        userInfo.wechat_uid = preferences.getString(KEY_WECHAT_UID, "");
        // The coin default here is 30, while getCoin() defaults to 0. Until coin is first written,
        // the two readers disagree.
        userInfo.coin = preferences.getInt(KEY_COIN, 30);
        userInfo.diamond = preferences.getInt(KEY_DIAMOND, 0);
        userInfo.nickname_update_time = preferences.getLong(
                KEY_NICKNAME_UPDATE_TIME, 0L);
        userInfo.push_channel = preferences.getInt(KEY_PUSH_CHANNEL, 0);
        userInfo.push_id = preferences.getString(KEY_PUSH_ID, "");

        userInfo.login_type = preferences.getInt(KEY_LOGIN_TYPE, LOGIN_TYPE_VISITOR);

        userInfo.sid = preferences.getString(KEY_SID, "");

        return userInfo;
    }

    public static String getSid() {
        return preferences.getString(KEY_SID, "");
    }

    public static String getOrCreateUid() {
        // Both "" and "-1" count as missing here, while getUserInfo checks only "-1".
        String uid = preferences.getString(KEY_UID, "");

        if (uid.equals("") || uid.equals("-1")) {
            uid = ensureUid(null);
        }

        return uid;
    }

    /**
     * 判断今日金币是否已被领取过，未领取时记录本次时间
     */
    public static boolean hasCollectedCoinToday() {

        boolean result;
        // This key is separate from the UserInfo keys and saveUserInfo never touches it.
        long savedTime = preferences.getLong("Time_CollectedCoin", 0L);
        long now = System.currentTimeMillis();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd");

        // Calendar dates are compared as yyyy/MM/dd strings. For example, with a save at 23:50
        // yesterday, a call at 00:10 finds different dates, records 00:10 and returns false, and a
        // second call at 00:20 returns true. The default of 0 formats to a 1970 date, so the very
        // first call returns false.
        if (simpleDateFormat.format(new Date(savedTime)).equals(
                simpleDateFormat.format(new Date(now)))) {
            result = true;
        } else {
            preferences.edit().putLong("Time_CollectedCoin", now).commit();
            result = false;
        }

        return result;
    }

    /**
     * 判断用户是否选择QQ登录
     *
     * @return true QQ登录
     */
    public static boolean isQqLogin() {
        return getLoginType() == LOGIN_TYPE_QQ;
    }

    /**
     * 判断用户是否是游客(未登录)
     */
    public static boolean isVisitor() {
        return getLoginType() == LOGIN_TYPE_VISITOR;
    }

    /**
     * 保存用户信息
     */
    public static void saveUserInfo(UserInfo info) {

        // All 17 profile fields go in one commit. visitor_nick and the coin-collection time are
        // not written. SharedPreferences treats a null string as a remove, so such a field later
        // reads back as its default.
        SharedPreferences.Editor editor = preferences.edit();// 获取编辑器
        editor.putString(KEY_UID, info.uid);
        editor.putString(KEY_NICKNAME, info.nickname);
        editor.putInt(KEY_GENDER, info.gender);
        editor.putInt(KEY_AGE, info.age);
        editor.putString(KEY_AVATAR, info.avatar);
        editor.putLong(KEY_REGISTER_TIME, info.register_time);
        editor.putString(KEY_REGISTER_DEVICE_ID, info.register_device_id);
        editor.putInt(KEY_REGISTER_PLATFORM, info.register_platform);
        editor.putString(KEY_QQ_UID, info.qq_uid);
        editor.putString(KEY_WECHAT_UID, info.wechat_uid);
        editor.putInt(KEY_COIN, info.coin);
        editor.putInt(KEY_DIAMOND, info.diamond);
        editor.putLong(KEY_NICKNAME_UPDATE_TIME, info.nickname_update_time);

        editor.putInt(KEY_PUSH_CHANNEL, info.push_channel);
        editor.putString(KEY_PUSH_ID, info.push_id);
        editor.putInt(KEY_LOGIN_TYPE, info.login_type);
        editor.putString(KEY_SID, info.sid);

        editor.commit();// 提交保存
    }

    /**
     * 保存游客昵称
     */
    public static void saveVisitorNick(String nickname) {
        preferences.edit().putString("visitor_nick", nickname).commit();
    }

    public static void setAge(int age) {
        preferences.edit().putInt(KEY_AGE, age).commit();
    }

    public static void setAvatar(String url) {
        preferences.edit().putString(KEY_AVATAR, url).commit();
    }

    /**
     * 保存用户性别
     */
    public static void setGender(int gender) {

        preferences.edit().putInt(KEY_GENDER, gender).commit();
    }

    public static void setNickname(String nickname) {

        preferences.edit().putString(KEY_NICKNAME, nickname).commit();
    }

    /**
     * 生成昵称并保存到本地
     */
    public static String generateNickname(String nickname) {

        Random random = new Random();
        // Picks 1 to 5. Values 1 to 3 (three chances in five) use NicknameGenerator, while 4 and 5
        // keep the argument.
        int generateSource = random.nextInt(5) + 1;

        if (generateSource <= 3) {
            nickname = NicknameGenerator.generate();
        }

        // The fallback is "User" plus a number from 1 to 999999, such as "User4821".
        if (nickname == null || nickname.equals("") || nickname.equals("NotNickName")) {
            int maxInc = 999999;
            int minInc = 1;
            int num = random.nextInt(maxInc) + minInc;

            String result = "User" + num;
            nickname = result;
        }

        // The literal "nickname" is the same string as KEY_NICKNAME.
        preferences.edit().putString("nickname", nickname).commit();

        return nickname;
    }


    /**
     * 传入的uid为空时随机生成一个，并保存到本地
     */
    public static String ensureUid(String uid) {

        // A generated uid looks like "uid-<millis>-<a>-<b>", with a and b each from 1 to 999999.
        if (uid == null || uid.equals("") || uid.equals("-1")) {

            int maxInc = 999999;
            int minInc = 1;
            Random random = new Random();

            int uid1 = random.nextInt(maxInc) + minInc;
            int uid2 = random.nextInt(maxInc) + minInc;

            uid = "uid-" + System.currentTimeMillis() + "-" + uid1 + "-" + uid2;

        }

        // A valid uid passed in is also written, so this call doubles as a uid setter.
        preferences.edit().putString(KEY_UID, uid).commit();

        return uid;
    }

}
