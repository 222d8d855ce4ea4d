// Stand-in for the locating SDK's app info: the device uuid it tags its logs with.
package com.meituan.android.common.locate.provider;

import android.content.Context;

import com.meituan.uuid.GetUUID;

public final class ApplicationInfos {

    private ApplicationInfos() {
    }

    /** The app's uuid, or null before the SDK has a context. */
    public static String getUuid() {
        Context context = ContextProvider.getContext();
        return context == null ? null : GetUUID.getInstance().getUUID(context);
    }
}
