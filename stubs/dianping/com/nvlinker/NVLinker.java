// Stand-in for the network SDK's linker: holds the app id, context and the id/city provider the app hands in.
package dianping.com.nvlinker;

import android.app.ActivityManager;
import android.content.Context;

import dianping.com.nvlinker.stub.ILuban;
import dianping.com.nvlinker.stub.IQuakerbird;
import dianping.com.nvlinker.stub.ILubanChangeListener;

public final class NVLinker {

    private static volatile Context context;
    private static volatile int appId;
    private static volatile ILikner linker;
    private static volatile boolean initialized;

    private NVLinker() {
    }

    /**
     * Called once by the app; mtKey and dpKey identify the app to the network backends.
     */
    public static void init(Context ctx, int appID, String mtKey, String dpKey, ILikner likner) {
        context = ctx != null && ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        appId = appID;
        linker = likner;
        initialized = true;
    }

    public static boolean isLinkerInit() {
        return initialized;
    }

    public static Context getContext() {
        return context;
    }

    public static int getAppID() {
        return appId;
    }

    public static String getUnionID() {
        ILikner l = linker;
        return l != null ? l.getUnionID() : null;
    }

    public static String getCityID() {
        ILikner l = linker;
        return l != null ? l.getCityID() : null;
    }

    /**
     * True when no process of this app is in the foreground.
     */
    public static boolean isAppBackground() {
        Context ctx = context;
        if (ctx == null) {
            return true;
        }
        ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
        if (am == null || am.getRunningAppProcesses() == null) {
            return true;
        }
        for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
            if (info.processName != null && info.processName.equals(ctx.getPackageName())) {
                return info.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
            }
        }
        return true;
    }

    /**
     * The remote config; no config server is reachable here, so there is none and features
     * configured through it stay off.
     */
    public static ILuban getLuban() {
        return null;
    }

    /**
     * Without a config server no change ever arrives, so the listener is not kept.
     */
    public static void registerLubanCallback(String key, ILubanChangeListener listener) {
    }

    /**
     * The trace recorder that mirrors log writes; none runs here, so log writes go to Logan alone.
     */
    public static IQuakerbird getQuakerbird() {
        return null;
    }

    public interface ILikner {
        String getCityID();

        String getUnionID();
    }
}
