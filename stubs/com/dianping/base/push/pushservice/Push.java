// Stand-in for the push SDK's entry point, a push service: holds the app's push settings, and push is
// off until the app turns it on; no push connection is made. Starting it registers the device, which is
// issued a push token (new, kept in the app's preferences for later runs; a new one is broadcast as the
// SDK's RECEIVE_TOKEN), tells the app the connection is up (RECEIVE_STATUS, down when stopped), and starts
// the registered vendor channels that the device supports; while started, a message given as the push
// server's (receiveMessage) reaches the app as the SDK's pass-through broadcast, or, a Logan command
// (extra.logankick), as the Logan receiver's own broadcast.
package com.dianping.base.push.pushservice;

import android.app.Service;
import android.content.Context;

import com.dianping.base.push.pushservice.util.PushUtils;

import org.json.JSONObject;

public final class Push {

    public static final String version = "0";

    public static volatile ILogWrapper logWrapper;

    public static volatile PushEnvironment pushEnvironment = new DefaultPushEnvironment();

    private static volatile boolean enabled;

    private static volatile Context appContext;

    private static volatile boolean useBeta;

    private static volatile boolean closeInBackground;

    private static volatile boolean foreground = true;

    private static volatile boolean started;

    private static final java.util.List<PushWrapper> THIRD_PUSHES = new java.util.concurrent.CopyOnWriteArrayList<>();

    private Push() {
    }

    public static void setEnabled(boolean on) {
        enabled = on;
    }

    public static void setLogWrapper(ILogWrapper wrapper) {
        logWrapper = wrapper;
    }

    /**
     * Keeps the app context and the app's push settings; the password would sign in to the push server,
     * of which there is none here.
     */
    public static void init(Context context, PushEnvironment environment, String password) {
        appContext = context == null ? null : context.getApplicationContext();
        if (environment != null) {
            pushEnvironment = environment;
        }
        Log.debug("Push", "init " + version);
    }

    /**
     * Whether this is the app's main process (the one named after the package).
     */
    public static boolean isMainProcess(Context context) {
        return context != null && context.getPackageName().equals(android.app.Application.getProcessName());
    }

    public static Context getContext() {
        return appContext;
    }

    public static void registerThirdPush(PushWrapper wrapper) {
        if (wrapper != null && !THIRD_PUSHES.contains(wrapper)) {
            THIRD_PUSHES.add(wrapper);
        }
    }

    /**
     * Chooses the beta push environment (or the production one).
     */
    public static void setUseBeta(Context context, boolean beta) {
        useBeta = beta;
    }

    public static boolean isUseBeta() {
        return useBeta;
    }

    /**
     * Whether the push connection is closed while the app is in the background.
     */
    public static void setCloseInBackground(boolean close) {
        closeInBackground = close;
    }

    public static void notifyGroundSwitch(boolean toForeground) {
        foreground = toForeground;
        Log.debug("Push", "ground switch, foreground " + toForeground + ", close in background " + closeInBackground);
    }

    /**
     * Starts push, when it is enabled: each registered vendor channel the device supports is started.
     */
    public static void startService(Context context) {
        if (context == null || !isEnabled(context)) {
            return;
        }
        started = true;
        android.content.SharedPreferences prefs = context.getSharedPreferences("push_stand_in", Context.MODE_PRIVATE);
        if (!prefs.contains("token")) {
            prefs.edit().putString("token", java.util.UUID.randomUUID().toString().replace("-", "")).apply();
            PushUtils.broadcast(context, PushUtils.ACTION_TOKEN);
        }
        PushUtils.broadcastStatus(context, PushUtils.STATUS_CONNECTED);
        for (PushWrapper wrapper : THIRD_PUSHES) {
            if (wrapper.isSupported(context)) {
                wrapper.startPush(context);
            }
        }
    }

    public static void stopService(Context context) {
        if (!started) {
            return;
        }
        started = false;
        PushUtils.broadcastStatus(context, PushUtils.STATUS_DISCONNECTED);
        for (PushWrapper wrapper : THIRD_PUSHES) {
            if (wrapper.isSupported(context)) {
                wrapper.stopPush(context);
            }
        }
    }

    public static boolean isStarted() {
        return started;
    }

    /**
     * A message from the push server, as the push connection receives it while the service is
     * started: handed to the app as the SDK's pass-through broadcast (its text in the extra
     * "message"), a Logan command (extra.logankick) as the Logan receiver's. Returns false, handing
     * nothing on, while the service is not started.
     */
    public static boolean receiveMessage(Context context, JSONObject message) {
        if (!started) {
            return false;
        }
        JSONObject extra = message.optJSONObject("extra");
        if (extra != null && extra.has("logankick")) {
            PushUtils.handleLoganCommand(context, message);
            return true;
        }
        PushUtils.handlePassThrough(context, message);
        return true;
    }

    /**
     * The push token issued when the device registered (startService); null before that.
     */
    public static String getPushToken(Context context) {
        return context == null ? null : context.getSharedPreferences("push_stand_in", Context.MODE_PRIVATE).getString("token", null);
    }

    /**
     * Whether the push server asked for the vendor tokens to be renewed; there is no server here.
     */
    public static boolean needResetToken(Context context) {
        return false;
    }

    /**
     * Reports a clicked notification's message to the push statistics.
     */
    public static void reportNotificationClicked(Context context, String message) {
        StatisticsHelper.getInstance(context).send("click " + message);
    }

    /**
     * Reports an arrived pass-through message to the push statistics.
     */
    public static void reportMessageArrived(Context context, String message) {
        StatisticsHelper.getInstance(context).send("arrive " + message);
    }

    public static boolean isEnabled(Context context) {
        return enabled;
    }

    /**
     * One vendor push channel (Honor, OPPO, ...).
     */
    public interface PushWrapper {
        String getToken(Service service);

        /**
         * Starts the channel; by default by registering with the vendor.
         */
        default void startPush(Context context) {
            register(context);
        }

        default void stopPush(Context context) {
            unregister(context);
        }

        default void register(Context context) {
        }

        default void unregister(Context context) {
        }

        boolean isSupported(Context context);

        int getChannel();
    }
}
