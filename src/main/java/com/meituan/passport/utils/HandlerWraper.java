/*
 * A Handler that forwards each message to a weakly held Handler.Callback, so a pending message
 * does not keep that callback alive. It is built with the no-argument Handler constructor, so it
 * binds to the calling thread's Looper.
 */
package com.meituan.passport.utils;

import android.os.Handler;
import android.os.Message;

import androidx.annotation.RestrictTo;

import java.lang.ref.WeakReference;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public class HandlerWraper extends Handler {
    private WeakReference<Handler.Callback> callbackRef;

    private HandlerWraper(Handler.Callback paramCallback) {
        this.callbackRef = new WeakReference<>(paramCallback);
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        Handler.Callback callback1 = this.callbackRef.get();
        if (null != callback1) {
            callback1.handleMessage(msg);
        }
    }

    public static Handler wrap(Handler.Callback callback) {
        return new HandlerWraper(callback);
    }
}
