package com.dianping.sdk.pike.auth;

import androidx.annotation.Nullable;

import java.util.Map;

/**
 * Receives the authentication result; the map passed on success may be null.
 */
public interface AuthenticationListener {
    /**
     * 鉴权成功回调
     *
     * @param msgs 消息
     */
    void onAuthSuccess(@Nullable Map<String, String> msgs);

    /**
     * 鉴权失败回调
     *
     * @param errorCode 错误码
     * @param errorMsg  错误消息
     */
    void onAuthError(int errorCode, String errorMsg);
}
