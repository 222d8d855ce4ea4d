package com.meituan.android.privacy.interfaces;

import android.content.Context;

import com.meituan.android.privacy.interfaces.def.DefWifiManager;

/**
 * Factory of the privacy-checked system managers. Each manager is created for a reason tag (the
 * caller's business name).
 */
public final class Privacy {

    private Privacy() {
    }

    public static MtWifiManager createWifiManager(Context context, String reason) {
        return new DefWifiManager(context, reason);
    }
}
