/*
 * Plain profile record plus constants for login types and storage keys. Each KEY_ string equals
 * the name of the field LoginHelper stores under it. LoginCallbackHandler maps server JSON onto
 * this class with Gson by field name, so only server keys that match a field name take effect.
 */
package com.dalvozo.worm.module.login;

public class UserInfo {

    /**
     * Stored in login_type; LoginHelper treats a missing value as visitor.
     */
    public static final int LOGIN_TYPE_VISITOR = 1;//游客登录方式
    public static final int LOGIN_TYPE_QQ = 2;//qq登陆方式
    public static final int LOGIN_TYPE_WX = 3;//微信登陆方式

    public static final String KEY_UID = "uid";//用户id
    public static final String KEY_NICKNAME = "nickname";//昵称
    public static final String KEY_GENDER = "gender";//性别
    public static final String KEY_AGE = "age";//年龄
    public static final String KEY_AVATAR = "avatar";//头像
    public static final String KEY_REGISTER_TIME = "register_time";//注册时间
    public static final String KEY_REGISTER_DEVICE_ID = "register_device_id";//注册设备id

    public static final String KEY_REGISTER_PLATFORM = "register_platform";//注册平台
    public static final String KEY_QQ_UID = "qq_uid";//qq登陆方式获取的id
    public static final String KEY_WECHAT_UID = "wechat_uid";//微信登陆方式获取的id
    public static final String KEY_COIN = "coin";//金币
    public static final String KEY_DIAMOND = "diamond";//钻石
    public static final String KEY_NICKNAME_UPDATE_TIME = "nickname_update_time";//上次修改昵称的时间
    public static final String KEY_PUSH_CHANNEL = "push_channel";//推送渠道
    public static final String KEY_PUSH_ID = "push_id";//推送id
    public static final String KEY_LOGIN_TYPE = "login_type";//登陆方式
    public static final String KEY_SID = "sid";

    public String avatar = "";

    public String uid = "";

    public int login_type = LOGIN_TYPE_VISITOR;

    /**
     * These defaults apply only to new instances; LoginHelper.getUserInfo overwrites every field
     * from storage.
     */
    public String nickname = "snake";
    public String push_id = "";
    public String qq_uid = "";
    public String register_device_id = "";
    public String sid = "";
    public String wechat_uid = "";

    public int age;

    public int coin;
    public int diamond;
    /**
     * 1 means male and 2 means female; any other value, including the default 0, is neither.
     */
    public int gender;
    public int push_channel;

    public int register_platform;
    /**
     * Seconds since the epoch, which LoginInfoView compares against currentTimeMillis()/1000.
     */
    public long nickname_update_time;

    public long register_time;

    public boolean isFemale() {
        return gender == 2;
    }

    public boolean isMale() {
        return gender == 1;
    }

}
