/*
 * Plugin state access: a status code, a readiness flag, and preparePlugin, which reports to an
 * optional listener.
 */
package com.meituan.sankuai.navisdk.shadow.api;

import android.content.Context;

import androidx.annotation.Nullable;

public interface IPluginCallback {
    int getPluginStatus();

    void preparePlugin(Context context, @Nullable IActionResultListener actionResultListener);

    boolean isPluginReady();
}
