// Stand-in for the Picasso JS engine's controller manager, an engine host: it hands a callback's result to the
// host's JS controller, and a message or a view's action; with no JS runtime here, the delivery is written to the log,
// and a controller method, which needs the script run, fails.
package com.dianping.picassocontroller.jse;

import android.util.Log;

import com.dianping.jscore.Value;
import com.dianping.picassocontroller.vc.PCSHost;

import org.json.JSONObject;

public class PicassoJSControllerManager {
    private static final String TAG = "PicassoJSController";

    public static void invokeCallback(PCSHost host, String callbackName, Value value, String type) {
        Log.d(TAG, "callback " + callbackName + " (" + type + ") to host " + host.hostId + ": "
                + (value == null || value.getUnarchived() == null ? 0 : value.getUnarchived().rawData().length) + " bytes");
    }

    public static void sendMessage(PCSHost host, String name, JSONObject message) {
        Log.d(TAG, "message " + name + " to host " + host.hostId + ": " + message);
    }

    public static void dispatchAction(PCSHost host, String viewId, String action, JSONObject data) {
        Log.d(TAG, "action " + action + " of view " + viewId + " to host " + host.hostId + ": " + data);
    }

    public static Value callControllerMethod(PCSHost host, String jsName, String jsContent, JSONObject jsData,
                                             String method, Object... args) {
        throw new IllegalStateException("no JS engine on this host: " + jsName + "." + method);
    }
}
