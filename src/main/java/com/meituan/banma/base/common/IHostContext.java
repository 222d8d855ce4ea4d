/*
 * Values the host app supplies to CommonAgent.initWithHostContext, which copies them into AppInfo
 * and CommonAgent.
 */
package com.meituan.banma.base.common;

import android.app.Application;

/**
 * 宿主依赖接口
 */

public interface IHostContext {

    String getAppName();

    String getChannelId();

    int getAppType();

    Application getApplication();
}
