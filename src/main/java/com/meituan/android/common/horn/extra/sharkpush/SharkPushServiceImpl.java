/*
 * Adapts the SharkPush library to ISharkPushService: it forwards subscription callbacks to the
 * caller's listener, skipping a null listener, and returns SharkPush's subscribe result unchanged.
 */
package com.meituan.android.common.horn.extra.sharkpush;

import android.content.Context;

import androidx.annotation.NonNull;

import com.dianping.sharkpush.SharkPush;
import com.dianping.sharkpush.SharkPushRequest;

class SharkPushServiceImpl implements ISharkPushService {

    @Override
    public int subscribe(String bizKey, final ISharkPushListener listener) {
        return SharkPush.subscribe(bizKey, new SharkPushRequest.PushCallback() {
            @Override
            public void onError(String s, int i, String s1) {
                if (listener != null) {
                    listener.onError(s, i, s1);
                }
            }

            @Override
            public void onReceive(String s, byte[] bytes) {
                if (listener != null) {
                    listener.onReceive(s, bytes);
                }
            }
        });
    }

    @Override
    public void init(@NonNull Context context) {
        // The context is not used; SharkPush starts with no arguments.
        SharkPush.start();
    }
}
