// Stand-in for React Native's packager (dev server) address settings; no packager runs on this host.
package com.facebook.react.packagerconnection;

import android.content.Context;

import com.facebook.react.modules.systeminfo.AndroidInfoHelpers;

public class PackagerConnectionSettings {

    private final Context mContext;
    private String mDebugServerHost;

    public PackagerConnectionSettings(Context context) {
        mContext = context;
    }

    public String getDebugServerHost() {
        return mDebugServerHost != null ? mDebugServerHost : AndroidInfoHelpers.a(mContext);
    }

    public void setDebugServerHost(String host) {
        mDebugServerHost = host;
    }

    /** The host set for this instance, or null. */
    public String b() {
        return mDebugServerHost;
    }
}
