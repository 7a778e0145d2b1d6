/*
 * Drops the UserSkinManager singleton so the next access rebuilds it for the current uid.
 */
package com.dalvozo.worm.manager;

public class UserSkinResetHelper {
    /**
     * 重置用户皮肤列表单例
     */
    public static void resetUserSkin() {
        UserSkinManager.resetInstance();
    }
}
