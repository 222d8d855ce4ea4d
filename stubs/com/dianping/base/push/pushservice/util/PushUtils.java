// Stand-in for the push SDK's helpers: turns vendor push components on and off, hands pass-through messages,
// Logan commands, new tokens and the connection's status on to the app as the SDK's broadcasts.
package com.dianping.base.push.pushservice.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.json.JSONObject;

public final class PushUtils {
    public static final String ACTION_PASS_THROUGH = "com.dianping.dpmtpush.RECEIVE_PASS_THROUGH_MESSAGE";

    /** A pass-through message that carries a Logan command, for the Logan receiver. */
    public static final String ACTION_LOGAN = ACTION_PASS_THROUGH + "logan";

    public static final String ACTION_TOKEN = "com.dianping.dpmtpush.RECEIVE_TOKEN";

    public static final String ACTION_STATUS = "com.dianping.dpmtpush.RECEIVE_STATUS";

    public static final int STATUS_CONNECTED = 2;

    public static final int STATUS_DISCONNECTED = 3;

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

    /**
     * Broadcasts a message that carries a Logan command (extra.logankick) to the Logan receiver.
     */
    public static void handleLoganCommand(Context context, JSONObject bundle) {
        context.sendBroadcast(intent(context, ACTION_LOGAN).putExtra("message", bundle.toString()));
    }

    /**
     * Tells the app the push connection's status (the extra "status").
     */
    public static void broadcastStatus(Context context, int status) {
        context.sendBroadcast(intent(context, ACTION_STATUS).putExtra("status", status));
    }

    /**
     * Broadcasts {@code action} inside the app.
     */
    public static void broadcast(Context context, String action) {
        context.sendBroadcast(intent(context, action));
    }

    private static Intent intent(Context context, String action) {
        return new Intent(action).setPackage(context.getPackageName());
    }
}
