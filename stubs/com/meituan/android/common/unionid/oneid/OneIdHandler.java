// Stand-in for the device-id (OneId) SDK's handler: no id server; the id is the local id kept for this install.
package com.meituan.android.common.unionid.oneid;

import android.content.Context;

import com.meituan.android.common.unionid.oneid.cache.IOneIdCallback;
import com.meituan.android.common.unionid.oneid.util.AppUtil;

public final class OneIdHandler {

    private static OneIdHandler instance;

    private final Context context;

    private OneIdHandler(Context context) {
        this.context = context == null ? null : context.getApplicationContext();
    }

    public static synchronized OneIdHandler getInstance(Context context) {
        if (instance == null || instance.context == null) {
            instance = new OneIdHandler(context);
        }
        return instance;
    }

    public void init() {
        if (context != null) {
            AppUtil.initDeviceInfo(context);
        }
    }

    /** The id kept on this device, or null without a context. */
    public String getOneIdFromLocal() {
        return AppUtil.getLocalId(context);
    }

    /** Hands the id to the callback at once, on the calling thread. */
    public void getOneId(IOneIdCallback callback) {
        if (callback != null) {
            callback.call(getOneIdFromLocal());
        }
    }
}
