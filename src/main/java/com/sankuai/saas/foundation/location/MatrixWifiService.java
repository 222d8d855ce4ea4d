/*
 * Wi-Fi scanning service contract: initialise, start and stop scanning with a context, and report
 * key events. Event codes are limited at compile time to three int constants through the KeyEvent
 * annotation.
 */
package com.sankuai.saas.foundation.location;

import android.content.Context;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public interface MatrixWifiService {

    /**
     * Source-only retention means lint checks the values, but nothing remains at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({
            KEY_EVENT_ARRIVE_SHOP,
            KEY_EVENT_PICK_DONE,
            KEY_EVENT_DELIVERY_DONE,
    })
    @interface KeyEvent {
    }

    int KEY_EVENT_ARRIVE_SHOP = 1;
    int KEY_EVENT_PICK_DONE = 2;
    int KEY_EVENT_DELIVERY_DONE = 3;

    void init(Context context);

    void startScan(Context context);

    void stopScan(Context context);

    /**
     * 上报关键事件
     * @param appContext 上下文
     * @param lockType 事件类型，取值见 {@link KeyEvent}
     */
    void keyEvent(Context appContext, @KeyEvent int lockType);
}
