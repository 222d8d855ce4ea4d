/*
 * Callback given a message-down send bean, annotated non-null, to repeat.
 */
package com.dianping.sdk.pike.handler;

import androidx.annotation.NonNull;

import com.dianping.sdk.pike.packet.MessageDownSendBean;

public interface RepeatDelegate<S extends MessageDownSendBean> {
    void onRepeat(@NonNull S sendBean);
}
