/*
 * Packager settings with an in-memory host override. A non-empty override set through
 * setDebugServerHost wins. Otherwise the host comes from AndroidInfoHelpers.a(context), and a
 * port-forwarding hint is logged when that value is "localhost". b() returns only the override,
 * which is null until set.
 */
package com.facebook.react.devsupport;

import android.content.Context;
import android.text.TextUtils;

import com.facebook.common.logging.FLog;
import com.facebook.react.modules.systeminfo.AndroidInfoHelpers;
import com.facebook.react.packagerconnection.PackagerConnectionSettings;

public class MRNPackagerConnectionSettings extends PackagerConnectionSettings {

    private static final String TAG = "MRNPackagerConnectionSettings";
    private String debugServerHost;
    private final Context context;

    public MRNPackagerConnectionSettings(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public String getDebugServerHost() {
        // An empty string counts as unset, so the fallback host is used.
        if (!TextUtils.isEmpty(debugServerHost)) {
            return debugServerHost;
        }
        String serverHost = AndroidInfoHelpers.a(context);
        // Only the exact string "localhost" triggers the log; the host is returned either way.
        if (serverHost.equals("localhost")) {
            FLog.d(TAG, "You seem to be running on device. "
                    + "Run '" + AndroidInfoHelpers.b(context) + "' "
                    + "to forward the debug server's port to the device.");
        }
        return serverHost;
    }

    @Override
    public void setDebugServerHost(String host) {
        debugServerHost = host;
    }

    @Override
    public String b() {
        return debugServerHost;
    }
}
