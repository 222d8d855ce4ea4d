// Stand-in for the Picasso JS engine's controller manager, an engine host: it hands a callback's result to the
// host's JS controller; with no JS runtime here, the delivery is written to the log.
package com.dianping.picassocontroller.jse;

import android.util.Log;

import com.dianping.jscore.Value;
import com.dianping.picassocontroller.vc.PCSHost;

public class PicassoJSControllerManager {
    private static final String TAG = "PicassoJSController";

    public static void invokeCallback(PCSHost host, String callbackName, Value value, String type) {
        Log.d(TAG, "callback " + callbackName + " (" + type + ") to host " + host.hostId + ": "
                + (value == null || value.getUnarchived() == null ? 0 : value.getUnarchived().rawData().length) + " bytes");
    }
}
