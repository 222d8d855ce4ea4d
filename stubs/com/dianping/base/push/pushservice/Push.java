// Stand-in for the push SDK's entry point, a push service: holds the app's push settings, and push is
// off until the app turns it on; no push connection is made.
package com.dianping.base.push.pushservice;

import android.app.Service;
import android.content.Context;

public final class Push {

    public static final String version = "0";

    public static volatile ILogWrapper logWrapper;

    public static volatile PushEnvironment pushEnvironment = new DefaultPushEnvironment();

    private static volatile boolean enabled;

    private Push() {
    }

    public static void setEnabled(boolean on) {
        enabled = on;
    }

    public static boolean isEnabled(Context context) {
        return enabled;
    }

    /**
     * One vendor push channel (Honor, OPPO, ...).
     */
    public interface PushWrapper {
        String getToken(Service service);

        void startPush(Context context);

        void stopPush(Context context);

        boolean isSupported(Context context);

        int getChannel();
    }
}
