package com.dianping.picassocontroller.vc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.dianping.picassocontroller.jse.PicassoJSControllerManager;

import org.json.JSONObject;

/**
 * The host of one Picasso view controller: the context its views and gestures report in.
 */
public class PicassoVCHost extends PCSHost {
    private final Context context;

    private final Handler handler = new Handler(Looper.getMainLooper());

    private PicassoJSBundle jsBundle;

    public PicassoVCHost(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    /** The JS bundle this controller runs, or null while none is set. */
    public PicassoJSBundle getJsBundle() {
        return jsBundle;
    }

    /** Runs the task on the main thread, after the work already queued there. */
    public void post(Runnable runnable) {
        handler.post(runnable);
    }

    /** Sends a named message to this host's JS controller. */
    public void sendMessage(String name, JSONObject message) {
        PicassoJSControllerManager.sendMessage(this, name, message);
    }
}
