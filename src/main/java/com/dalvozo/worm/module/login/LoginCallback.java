/*
 * Receives the user profile once a login response has been handled.
 */
package com.dalvozo.worm.module.login;

import androidx.annotation.Nullable;

/**
 * 用户信息加载回调
 */
public interface LoginCallback {

    void onUserInfoLoaded(@Nullable UserInfo info);
}
