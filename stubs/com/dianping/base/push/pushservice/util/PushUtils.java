// Stand-in for the push SDK's helpers: turns vendor push components on and off, hands pass-through messages on.
package com.dianping.base.push.pushservice.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.json.JSONObject;

public final class PushUtils {
    public static final String ACTION_PASS_THROUGH = "com.dianping.dpmtpush.RECEIVE_PASS_THROUGH_MESSAGE";

    private PushUtils() {
    }

    public static void enableComponent(Context context, Class<?> cls) {
        setComponentState(context, cls, PackageManager.COMPONENT_ENABLED_STATE_ENABLED);
    }

    public static void disableComponent(Context context, Class<?> cls) {
        setComponentState(context, cls, PackageManager.COMPONENT_ENABLED_STATE_DISABLED);
    }

    private static void setComponentState(Context context, Class<?> cls, int state) {
        try {
            context.getPackageManager().setComponentEnabledSetting(new ComponentName(context, cls), state,
                    PackageManager.DONT_KILL_APP);
        } catch (RuntimeException e) {
            // component not declared
        }
    }

    /**
     * Broadcasts a pass-through message inside the app.
     */
    public static void handlePassThrough(Context context, JSONObject bundle) {
        Intent intent = new Intent(ACTION_PASS_THROUGH);
        intent.setPackage(context.getPackageName());
        intent.putExtra("message", bundle.toString());
        context.sendBroadcast(intent);
    }
}
