/*
 * Abstract policy the keep-alive code asks for its feature switches and locator; subclasses supply
 * the flags, while enableKeepAlive toggles the screen receiver on the KeepAliveManager singleton.
 */
package com.sankuai.meituan.keepalive.wrapper;

import android.content.Context;

import com.meituan.android.common.locate.MasterLocator;
import com.sankuai.meituan.keepalive.KeepAliveManager;

public abstract class KeepAliveStrategy {

    /**
     * 是否保活
     */
    public abstract boolean isEnabled();

    /**
     * 是否定时提醒
     */
    public abstract boolean isWakeupEnabled();

    /**
     * 是否开启notification监听
     */
    public abstract boolean isNotificationEnabled();

    public abstract MasterLocator getLocator();

    public void enableKeepAlive(Context context, boolean isEnabled) {
        KeepAliveManager.getInstance().setScreenReceiverEnabled(context, isEnabled);
    }
}
