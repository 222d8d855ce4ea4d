// Stand-in for the web container's bridge handler base: a page call (method, args, callback id) served against a host; results go back to the page through the host's callback.
package com.dianping.titans.js.jshandler;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.dianping.titans.js.JsHost;
import com.sankuai.meituan.android.knb.KNBWebCompat;
import com.sankuai.meituan.android.knb.bean.KNBJsErrorInfo;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseJsHandler implements JsHandler {

    /**
     * One page call: the bridge method, its arguments and the callback id to answer.
     */
    public static class JsBean {

        public String method;

        public JSONObject argsJson = new JSONObject();

        public String callbackId;
    }

    /**
     * Receives what a handler sends back to the page.
     */
    public interface ResultReceiver {

        void onResult(String callbackId, JSONObject result);
    }

    private JsHost jsHost;

    private JsBean jsBean = new JsBean();

    private ResultReceiver resultReceiver;

    public abstract void exec();

    /**
     * How the container runs the handler; 0 for a plain call.
     */
    public int jsHandlerType() {
        return 0;
    }

    /**
     * The handler's signature that the container checks a page's call against; null for none.
     */
    public String getSignature() {
        return null;
    }

    /**
     * The bridge API version reported with results.
     */
    protected String getApiVersion() {
        return "1.0.0";
    }

    public boolean isPermissionGranted(Context context, String permission) {
        return context != null && context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The host activity passes its permission results on to the handler that asked.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    /** The host activity passes on the result of an activity the handler started. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /** The host page is going away. */
    public void onDestroy() {
    }

    public void attach(JsHost host, JsBean bean, ResultReceiver receiver) {
        this.jsHost = host;
        this.jsBean = bean != null ? bean : new JsBean();
        this.resultReceiver = receiver;
        if (host != null && host.getActivity() != null) {
            KNBWebCompat.addJsHandler(host.getActivity(), this);
        }
    }

    public JsHost jsHost() {
        return jsHost;
    }

    public JsBean jsBean() {
        return jsBean;
    }

    public void jsCallback() {
        jsCallback(new JSONObject());
    }

    public void jsCallback(String result) {
        JSONObject json;
        try {
            json = result == null ? new JSONObject() : new JSONObject(result);
        } catch (JSONException e) {
            json = new JSONObject();
            put(json, "result", result);
        }
        jsCallback(json);
    }

    public void jsCallback(JSONObject result) {
        JSONObject json = result != null ? result : new JSONObject();
        if (!json.has("status")) {
            put(json, "status", "success");
        }
        send(json);
    }

    public void jsCallbackError(int errorCode, String errorMsg) {
        JSONObject json = new JSONObject();
        put(json, "status", "fail");
        put(json, "errorCode", errorCode);
        put(json, "errorMsg", errorMsg);
        send(json);
    }

    public void jsCallbackError(KNBJsErrorInfo errorInfo) {
        jsCallbackError(errorInfo.getErrorCode(), errorInfo.getErrorMsg());
    }

    public void jsCallbackErrorMsg(String errorMsg) {
        jsCallbackError(-1, errorMsg);
    }

    private void send(JSONObject json) {
        if (resultReceiver != null) {
            resultReceiver.onResult(jsBean.callbackId, json);
        }
    }

    private static void put(JSONObject json, String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException ignored) {
            // Keys are non-null, so put cannot fail here.
        }
    }
}
