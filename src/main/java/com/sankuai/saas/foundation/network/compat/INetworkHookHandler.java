/*
 * Callbacks for HTTP and business errors, each with a message and an int detail, plus optional
 * extra request headers.
 */
package com.sankuai.saas.foundation.network.compat;

import androidx.annotation.Nullable;

import java.util.Map;

/**
 * @description: 钩子函数
 */
public interface INetworkHookHandler {
    void onHttpError(String message, int detail);

    void onBizError(String message, int detail);

    @Nullable
    Map<String, String> handleAppendRequestHeader();
}
