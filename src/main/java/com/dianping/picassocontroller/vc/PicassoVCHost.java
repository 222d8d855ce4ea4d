package com.dianping.picassocontroller.vc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.dianping.jscore.Value;
import com.dianping.picasso.model.PicassoModel;
import com.dianping.picassocontroller.annotation.PicassoModuleUtil;
import com.dianping.picassocontroller.jse.PicassoJSControllerManager;
import com.dianping.picassocontroller.monitor.ExceptionCatcher;

import org.json.JSONObject;

/**
 * The host of one Picasso view controller: the context its views and gestures report in. A host made with a
 * script runs it as its JS controller: it calls the controller's methods and computes its view model there.
 */
public class PicassoVCHost extends PCSHost {
    private final Context context;

    private final Handler handler = new Handler(Looper.getMainLooper());

    private PicassoJSBundle jsBundle;

    private String jsContent;
    private JSONObject jsData;
    private JSONObject layoutData;
    private String jsName;

    private int vcState;

    private onReceiveMsgListener receiveMsgListener;
    private ExceptionCatcher exceptionCatcher;

    /** The view model the controller last computed. */
    public PicassoModel model;

    /** Hears the messages the JS controller sends to its host. */
    public interface onReceiveMsgListener {
    }

    /** Hears when a compute ends, and whether it succeeded. */
    public interface ComputerCompleteListener {
        void onComplete(boolean success, String msg);
    }

    public PicassoVCHost(Context context) {
        this.context = context;
    }

    public PicassoVCHost(Context context, String jsContent, JSONObject jsData, JSONObject layoutData, String jsName) {
        this(context);
        this.jsContent = jsContent;
        this.jsData = jsData;
        this.layoutData = layoutData;
        this.jsName = jsName;
    }

    public Context getContext() {
        return context;
    }

    /** The JS bundle this controller runs, or null while none is set. */
    public PicassoJSBundle getJsBundle() {
        return jsBundle;
    }

    public void setVCState(int vcState) {
        this.vcState = vcState;
    }

    public void setOnReceiveMsgListener(onReceiveMsgListener receiveMsgListener) {
        this.receiveMsgListener = receiveMsgListener;
    }

    public void setExceptionCatcher(ExceptionCatcher exceptionCatcher) {
        this.exceptionCatcher = exceptionCatcher;
    }

    /** Runs the task on the main thread, after the work already queued there. */
    public void post(Runnable runnable) {
        handler.post(runnable);
    }

    /** Sends a named message to this host's JS controller. */
    public void sendMessage(String name, JSONObject message) {
        PicassoJSControllerManager.sendMessage(this, name, message);
    }

    /** An event for the controller, sent as a message named after it. */
    public void dispatchEvent(String event, JSONObject params) {
        sendMessage(event, params);
    }

    /**
     * Calls a method of this host's JS controller (its script with its data) and gives its result; a failure goes to
     * the exception catcher and gives null.
     */
    public Value callControllerMethod(String method, Object... args) {
        try {
            return PicassoJSControllerManager.callControllerMethod(this, jsName, jsContent, jsData, method, args);
        } catch (Exception e) {
            if (exceptionCatcher != null) {
                exceptionCatcher.onException(e);
            }
            return null;
        }
    }

    /** The controller's layout in the layout data, decoded as the view model; no result gives a model of no view. */
    public PicassoModel computeModel() {
        Value value = callControllerMethod(PicassoVCMethods.DISPATCH_LAYOUT_BY_NATIVE, layoutData);
        PicassoModel computed = null;
        if (value != null && !value.isNULL()) {
            try {
                computed = PicassoModuleUtil.decodeObject(value.getUnarchived(), PicassoModel.class);
            } catch (Exception e) {
                if (exceptionCatcher != null) {
                    exceptionCatcher.onException(e);
                }
            }
        }
        return computed == null ? new PicassoModel() : computed;
    }

    /** Tells the controller it is destroyed; the host keeps no model after. */
    public void destroy() {
        callControllerMethod(PicassoVCMethods.DISPATCH_ON_DESTROY);
        model = null;
    }
}
