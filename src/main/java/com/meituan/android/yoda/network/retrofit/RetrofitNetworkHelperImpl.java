/*
 * Sends the verification requests through a retrofit service built for the plugin's base URL, and
 * turns each answer into listener callbacks on the calling thread. service() builds the service
 * lazily, and rebuilds it when the base URL changes or after attachContext has dropped it.
 * Requests that return a YodaResult go through deliver, which runs the call synchronously, parses
 * the JSON and chooses onSuccess or onError. Image and raw-body requests handle their responses
 * themselves.
 */
package com.meituan.android.yoda.network.retrofit;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.net.Network;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.meituan.android.yoda.bean.YodaResult;
import com.meituan.android.yoda.interfaces.IRequestListener;
import com.meituan.android.yoda.monitor.log.LogTracker;
import com.meituan.android.yoda.network.NetworkHelper;
import com.meituan.android.yoda.plugins.YodaPlugins;
import com.meituan.android.yoda.retrofit.Error;
import com.sankuai.meituan.retrofit2.Call;
import com.sankuai.meituan.retrofit2.Response;
import com.sankuai.meituan.retrofit2.ResponseBody;
import com.sankuai.meituan.retrofit2.Retrofit;
import com.sankuai.meituan.retrofit2.callfactory.urlconnection.UrlConnectionCallFactory;

import java.io.File;
import java.util.HashMap;

/**
 * Does the verification SDK's HTTP work through retrofit, on the caller's thread (the facade has
 * already moved off the main thread). The server answers {"status": 1, "data": {...}} or
 * {"status": 0, "error": {"code", "message", "requestCode"}}; an answer that can't be read, or a
 * failed call, is an error with code -1.
 */
public final class RetrofitNetworkHelperImpl extends NetworkHelper {
    private static final String TAG = "RetrofitNetworkHelper";
    private final Gson gson = new Gson();
    /**
     * Volatile, and written only under the object's lock in service and attachContext.
     */
    private volatile YodaApiRetrofitService service;
    private volatile String serviceUrl;

    private RetrofitNetworkHelperImpl() {
    }

    public static RetrofitNetworkHelperImpl getInstance() {
        // The holder idiom creates the instance the first time getInstance runs, and class loading
        // makes that creation thread-safe.
        return Holder.INSTANCE;
    }

    @Override
    public synchronized RetrofitNetworkHelperImpl init(Context context) {
        service();
        return this;
    }

    /** A plugin changed: the server is looked up again on the next request. */
    @Override
    protected synchronized NetworkHelper attachContext(Context context) {
        service = null;
        return this;
    }

    private synchronized YodaApiRetrofitService service() {
        String url = YodaPlugins.getInstance().getBaseUrl();
        // The URL is compared on every request, so a changed base URL takes effect on the next
        // call without init; url must not be null here.
        if (service == null || !url.equals(serviceUrl)) {
            service = new Retrofit.Builder()
                    .baseUrl(url)
                    .callFactory(UrlConnectionCallFactory.create())
                    .build()
                    .create(YodaApiRetrofitService.class);
            serviceUrl = url;
        }
        return service;
    }

    @Override
    public void requestWithBody(HashMap<String, String> map, IRequestListener<YodaResult> listener) {
        // The request code is read from the map only to tag the callback.
        String requestCode = map.get("requestCode");
        deliver(requestCode, service().pageData(map), listener);
    }

    @Override
    public void requestWithParams(String tag, int opt, String action, String requestCode, String listIndex,
                                  boolean isTalkBackEnable, HashMap<String, String> map,
                                  IRequestListener<YodaResult> listener) {
        // A copy, so the caller's map is not changed; requestCode and listIndex overwrite any
        // entries of the same name.
        HashMap<String, String> params = map == null ? new HashMap<>() : new HashMap<>(map);
        params.put("requestCode", requestCode);
        if (listIndex != null) {
            params.put("listIndex", listIndex);
        }
        // The last path segment is the step: "slider/info" gives page action "slider" and step
        // "info", while "slider" alone gives step "verify".
        int slash = action.lastIndexOf('/');
        String pageAction = slash < 0 ? action : action.substring(0, slash);
        String step = slash < 0 ? "verify" : action.substring(slash + 1);
        LogTracker.trace(TAG, tag + " " + pageAction + "/" + step + " id=" + opt, false);
        deliver(requestCode, service().post(pageAction, step, opt, params), listener);
    }

    @Override
    public void requestWithParamsAsync(String tag, int opt, String action, String requestCode, String listIndex,
                                       boolean isTalkBackEnable, HashMap<String, String> map,
                                       IRequestListener<YodaResult> listener) {
        requestWithParams(tag, opt, action, requestCode, listIndex, isTalkBackEnable, map, listener);
    }

    @Override
    public void uploadFile(String tag, int opt, String action, String requestCode, String listIndex, File inputFile,
                           String inputKey, boolean isTalkBackEnable, HashMap<String, String> map,
                           IRequestListener<YodaResult> listener) {
        // Answers with an error at once, on the caller's thread, without sending any request.
        listener.onError(requestCode, new Error(-1, "file upload is not supported by the server"));
    }

    @Override
    public void requestResult(String url, IRequestListener<YodaResult> listener) {
        // No request code is known here, so the callback gets an empty one.
        deliver("", service().get(url), listener);
    }

    @Override
    public void requestResponseBody(String url, String action, IRequestListener<ResponseBody> listener) {
        try {
            Response<ResponseBody> response = service().get(url).execute();
            if (response.isSuccessful() && response.body() != null) {
                listener.onSuccess(action, response.body());
            } else {
                // A reply without a success status or without a body is reported with its HTTP
                // status code as the error code.
                listener.onError(action, new Error(response.code(), "network request fail"));
            }
        } catch (Exception e) {
            listener.onError(action, new Error(-1, String.valueOf(e.getMessage())));
        }
    }

    @Override
    public void requestBitmapInfo(String url, String action, IRequestListener<BitmapInfo> listener) {
        requestBitmapByUrl(url, listener);
    }

    @Override
    public void requestBitmapByUrl(String url, IRequestListener<BitmapInfo> listener) {
        try {
            Response<ResponseBody> response = service().get(url).execute();
            BitmapInfo info = new BitmapInfo();
            try {
                // The bitmap is decoded straight from the body stream; the finally block closes
                // the body whether decoding succeeds or throws.
                info.bitmap = response.body() == null ? null : BitmapFactory.decodeStream(response.body().source());
            } finally {
                if (response.body() != null) {
                    response.body().close();
                }
            }
            // A body that BitmapFactory cannot decode leaves bitmap null, and that is reported
            // with the HTTP status. The title is never set here, so callers such as fetchCaptcha
            // fill it in.
            if (info.bitmap == null) {
                listener.onError("", new Error(response.code(), "not an image"));
            } else {
                listener.onSuccess("", info);
            }
        } catch (Exception e) {
            listener.onError("", new Error(-1, String.valueOf(e.getMessage())));
        }
    }

    @Override
    public void requestCommon(Network network, String url, String method, String header, String param,
                              IRequestListener<String> callback, boolean paramJsonOrOther) {
        // Hands the call to the facade that getInstance returns instead of doing the work here.
        NetworkHelper.getInstance().requestCommon(network, url, method, header, param, callback, paramJsonOrOther);
    }

    private void deliver(String requestCode, Call<ResponseBody> call, IRequestListener<YodaResult> listener) {
        YodaResult result;
        try {
            Response<ResponseBody> response = call.execute();
            // A failed HTTP status or an empty body is reported with that status code, for example
            // 502, before any parsing.
            if (!response.isSuccessful() || response.body() == null) {
                listener.onError(requestCode, new Error(response.code(), "network request fail"));
                return;
            }
            // Text that is not JSON, or a JSON value that is not an object, throws here and ends
            // in the catch as code -1.
            JsonObject root = new JsonParser().parse(response.body().string()).getAsJsonObject();
            result = gson.fromJson(root, YodaResult.class);
        } catch (Exception e) {
            // Marked for upload, unlike the trace line logged for each request.
            LogTracker.trace(TAG, "request failed: " + e, true);
            listener.onError(requestCode, new Error(-1, String.valueOf(e.getMessage())));
            return;
        }
        // Success needs both status 1 and no error object. Status 0 with an error passes that
        // server error on, and status 1 with an error object is still an error.
        if (result.status == 1 && result.error == null) {
            listener.onSuccess(requestCode, result);
        } else {
            // A failing answer without an error object becomes code -1 with the message "unknown
            // error".
            Error error = result.error != null ? result.error : new Error(-1, "unknown error");
            listener.onError(requestCode, error);
        }
    }

    private static final class Holder {
        static final RetrofitNetworkHelperImpl INSTANCE = new RetrofitNetworkHelperImpl();
    }
}
