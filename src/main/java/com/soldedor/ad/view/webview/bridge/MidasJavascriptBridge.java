package com.soldedor.ad.view.webview.bridge;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Routes messages between Java and the page script in a WebView. Outgoing messages that expect a
 * reply get a "java_cb_N" id. Incoming JSON messages either answer such an id or are sent on to a
 * handler by name.
 */
public class MidasJavascriptBridge {

    Context context;

    WebView webView;

    WVJBHandler defaultHandler;

    Map<String, WVJBHandler> handlers;

    Map<String, WVJBResponseCallback> callbacks;

    long callbackCounter;

    public MidasJavascriptBridge(Context context, WebView wv, WVJBHandler handler) {
        this.context = context;
        this.webView = wv;
        this.defaultHandler = handler;
        this.handlers = new HashMap<String, WVJBHandler>();
        this.callbacks = new HashMap<String, WVJBResponseCallback>();
        this.callbackCounter = 0;
    }


    /**
     * Clears registered handlers and pending reply callbacks. Ids start again at java_cb_1, so
     * replies to messages sent before the reset no longer have a callback.
     */
    public void reset() {
        handlers.clear();
        callbacks.clear();
        callbackCounter = 0;
    }

    /**
     * Returns a JSONObject when the text parses as one, and the text itself otherwise. The reply
     * is then embedded either as an object or as a plain string.
     */
    private Object parseData(String data) {
        Object parsedData;
        try {
            JSONObject jsonRootObject = new JSONObject(data);
            parsedData = jsonRootObject;
        } catch (JSONException e) {
            parsedData = data;
        }

        return parsedData;
    }

    public void sendResponse(final String responseId, String responseData) {
        try {
            if (this.webView != null) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("responseId", responseId);
                // Each two-character sequence of backslash then n is removed before parsing.
                // responseData must not be null.
                jsonObject.put("responseData", parseData(responseData.replaceAll("\\\\n","")));

                final String jsonString = jsonObject.toString();
                String jscode = String.format("javascript:nvmidas._handleMessageFromJava(%s);", jsonString);
                webView.loadUrl(jscode);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /* Internals */

    public boolean handleMessage(String message) {
        if (TextUtils.isEmpty(message)) {
            return false;
        }

        String data = null;
        String callbackId = null;
        String responseId = null;
        String responseData = null;
        String handlerName = null;
        try {
            // Keys that are absent become empty strings. If parsing fails, all fields stay null
            // and handling still continues below.
            JSONObject jsonMessage = new JSONObject(message);
            if (jsonMessage.has("data")) {
                data = jsonMessage.getString("data");
            }else {
                data = "";
            }
            if (jsonMessage.has("responseId")) {
                responseId = jsonMessage.getString("responseId");
            }else{
                responseId = "";
            }
            if (jsonMessage.has("responseData")) {
                responseData = jsonMessage.getString("responseData");
            }else {
                responseData = "";
            }
            if (jsonMessage.has("callbackId")) {
                callbackId = jsonMessage.getString("callbackId");
            }else {
                callbackId = "";
            }
            if (jsonMessage.has("handlerName")) {
                handlerName = jsonMessage.getString("handlerName");
            }else {
                handlerName = "";
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // A non-empty responseId marks a reply to a message sent from Java. Its callback is called
        // once and then removed.
        if (!TextUtils.isEmpty(responseId)) {
            if (callbacks!=null) {
                WVJBResponseCallback responseCallback = callbacks.get(responseId);
                if (responseCallback != null) {
                    responseCallback.onResponse(responseData);
                }
                callbacks.remove(responseId);
            }
        }

        WVJBResponseCallback callbackResponse = null;
        // callbackId is null only when parsing failed, so an empty id still gets a CallbackJs.
        if (callbackId != null) {
            callbackResponse = new CallbackJs(callbackId);
        }

        WVJBHandler handler;
        // The handler name must match exactly. An unknown name is logged and returns false without
        // calling any handler.
        if (handlerName != null && handlers!=null) {
            handler = handlers.get(handlerName);
            if (handler == null) {
                Log.e("test", "WVJB Warning: No handler for " + handlerName);
                return false;
            }
        }
        else handler = defaultHandler;

        // An exception from a handler is logged and reported as false, so it does not reach the
        // WebView caller.
        try {
            handler.handle(data, callbackResponse);
        } catch (Exception exception) {
            Log.e("test", "ad_webview_js_bridge: WARNING: java handler threw. " + exception.getMessage());
            return false;
        }

        return true;
    }

    /**
     * 注册给 JavaScript 的接口
     */
    public void registerHandler(String name, WVJBHandler handler) {
        handlers.put(name, handler);
    }

    public void send(String data) {
        sendData(data, null);
    }

    public void sendData(String data, WVJBResponseCallback responseCallback) {
        dispatchMessage(data, responseCallback, null);
    }

    private void dispatchMessage(String data, WVJBResponseCallback responseCallback, String handlerName) {
        Map<String, String> message = new HashMap<>();
        // Empty or null data is replaced by the literal "data", so a message never carries an
        // empty payload.
        data = (TextUtils.isEmpty(data)) ? "data" : data;
        message.put("data", data);
        if (responseCallback != null && callbacks!=null) {
            // The counter is incremented first, so the first id is java_cb_1. The callback is
            // stored before the message goes out, so the reply can be matched to it.
            String callbackId = String.format("java_cb_%s", ++callbackCounter);
            callbacks.put(callbackId, responseCallback);
            message.put("callbackId", callbackId);
        }
        if (handlerName != null) {
            message.put("handlerName", handlerName);
        }

        dispatchToJs(message);
    }

    private void dispatchToJs(Map<String, String> message) {
        JSONObject jsonObject = new JSONObject(message);

        final String jsonString = jsonObject.toString();
        String jscode = String.format("nvmidas._handleMessageFromJava(%s);", jsonString);
        if (this.webView != null) {
            MidasJavascriptBridge.loadJavascript(webView, jscode);
        }
    }


    /*
     * calls the JavaScript handler registered under `handlerName`
     */
    public void sendMessage(String handlerName) {
        callHandlerWithCallback(handlerName, null, null);
    }

    public void callHandler(String handlerName, String data) {
        callHandlerWithCallback(handlerName, data, null);
    }

    public void callHandlerWithCallback(String handlerName, String data, WVJBResponseCallback responseCallback) {
        dispatchMessage(data, responseCallback, handlerName);
    }


    public static void loadJavascript(WebView webview, String jscode) {
        if (webview != null && !TextUtils.isEmpty(jscode)) {
            try {

                // URLEncoder turns spaces into "+", which a javascript: URL would keep as a
                // literal plus, so they become %20. For example, "a b" becomes "a%20b". Any
                // exception from loading is dropped.
                webview.loadUrl("javascript:" + URLEncoder.encode(jscode).replace("+", "%20"));
            } catch (Exception e) {
            }
        }
    }

    public interface WVJBHandler {
        void handle(String data, WVJBResponseCallback jsCallback);
    }

    public interface WVJBResponseCallback {
        void onResponse(String data);
    }


    /**
     * Reply handle given to a Java handler. onResponse sends the data back under the callbackId
     * that came from the page.
     */
    private class CallbackJs implements WVJBResponseCallback {
        private final String callbackId;

        public CallbackJs(String callbackId) {
            this.callbackId = callbackId;
        }

        @Override
        public void onResponse(String data) {
            sendResponse(callbackId, data);
        }
    }

}
