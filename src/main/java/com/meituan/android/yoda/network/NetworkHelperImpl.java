/*
 * A singleton network helper that sends most request types to a Retrofit-based delegate on a
 * background executor, and also makes its own raw HttpURLConnection requests over a given Android
 * Network. init must run first. It builds the delegate, registers a plugin event callback that
 * re-attaches the application context, and gets the Farmer executor. Until then postJob drops
 * every job, so the forwarding methods do nothing. requestCommon runs on the caller's thread: for
 * GET it builds a query string from JSON params, for POST it writes the body, and in both cases it
 * applies JSON headers and reports the body text or an Error to the listener.
 */
package com.meituan.android.yoda.network;

import android.content.Context;
import android.net.Network;
import android.net.Uri;
import android.text.TextUtils;

import com.meituan.android.yoda.bean.YodaResult;
import com.meituan.android.yoda.interfaces.IRequestListener;
import com.meituan.android.yoda.monitor.log.LogTracker;
import com.meituan.android.yoda.network.retrofit.RetrofitNetworkHelperImpl;
import com.meituan.android.yoda.plugins.YodaPlugins;
import com.meituan.android.yoda.util.Farmer;
import com.sankuai.meituan.retrofit2.ResponseBody;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

public class NetworkHelperImpl extends NetworkHelper {
    private static final String TAG = "NetworkHelperImpl";
    /**
     * Ensures that the delegate, the plugin callback and the executor are set up once, even when
     * init is called repeatedly.
     */
    private AtomicBoolean initialized = new AtomicBoolean(false);
    /**
     * The delegate that every forwarding method calls. It stays null until init runs.
     */
    NetworkHelper networkHelper;
    /**
     * Shared by all instances and set only in init. While it is null, postJob discards jobs.
     */
    private static Farmer farmer;



    /**
     * Passes the context to the delegate when one exists and returns this helper so calls can be
     * chained. The plugin event callback registered in init calls it again later.
     */
    @Override
    protected synchronized NetworkHelper attachContext(Context context) {
        if(this.networkHelper != null) {
            networkHelper.attachContext(context);
        }
        return this;
    }

    @Override
    public void requestCommon(final Network network, final String url, final String method, final String header, final String param, final IRequestListener<String> callback, boolean param_json_or_other) {
        HttpURLConnection connection = null;
        try {
            LogTracker.trace(TAG, "requestCommonRequest url = " + url + ", method = " + method + ", header=" + header + ", param = " + param, true);
            // Returns without any callback when the URL is empty, there is no network, or there is
            // no listener, so the caller gets neither success nor error.
            if (TextUtils.isEmpty(url) || network == null || callback == null) {
                return;
            }
            final String methodValue;
            // An empty method name falls back to POST; the comparisons below upper-case the
            // method.
            if (TextUtils.isEmpty(method)) {
                methodValue = "POST";
            } else {
                methodValue = method;
            }
            StringBuilder stringBuffer;
            String urlValue = url;
            if ("GET".equals(methodValue.toUpperCase()) && !TextUtils.isEmpty(param)) {
                try {
                    JSONObject paramJson = new JSONObject(param);
                    Uri parse = Uri.parse(url);
                    stringBuffer = new StringBuilder(url);
                    if (paramJson.length() > 0) {
                        Iterator<String> iterator = paramJson.keys();
                        if (!TextUtils.isEmpty(parse.getQuery())) {
                            while (iterator.hasNext()) {
                                String key = iterator.next();
                                stringBuffer.append("&").append(key)
                                        .append("=").append(paramJson.optString(key));
                            }
                        } else {
                            int i = 0;
                            while (iterator.hasNext()) {
                                String key = iterator.next();
                                stringBuffer.append(i++ == 0 ? "?" : "&")
                                        .append(key).append("=")
                                        .append(paramJson.optString(key));
                            }
                        }
                    }
                    urlValue = stringBuffer.toString();
                } catch (Exception e) {
                    e.printStackTrace();
                    LogTracker.trace(TAG, "requestCommonRequest parse header error, = " + e.getMessage(), true);
                }
            }

            // Opening through the given Network binds the connection to that network rather than
            // the default route.
            connection = (HttpURLConnection) network.openConnection(new URL(urlValue));
            connection.setRequestMethod(methodValue.toUpperCase());
            connection.setInstanceFollowRedirects(true);
            connection.setUseCaches(false);

            // JSON is the default Content-Type. A "Content-Type" key in the header JSON replaces
            // it, because setRequestProperty overwrites earlier values.
            connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            if (!TextUtils.isEmpty(header)) {
                try {
                    JSONObject headJson = new JSONObject(header);
                    Iterator<String> iterator = headJson.keys();
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        LogTracker.trace(TAG, "key value, = " + key + " " + headJson.optString(key), true);
                        connection.setRequestProperty(key, headJson.optString(key));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LogTracker.trace(TAG, "requestCommonRequest parse header error, = " + e.getMessage(), true);
                }
            }
            connection.connect();
            LogTracker.trace(TAG, "network connect ", true);
            final StringBuffer stringBuffer2 = new StringBuffer();
            // Only POST and GET have branches. Any other method connects and then reports success
            // with an empty string.
            if ("POST".equals(methodValue.toUpperCase())) {
                if (!TextUtils.isEmpty(param)) {
                    OutputStreamWriter writer = new OutputStreamWriter(connection.getOutputStream(), "UTF-8");
                    writer.write(param);
                    writer.flush();
                    writer.close();
                }
                int responseCode = connection.getResponseCode();
                LogTracker.trace(TAG, "network request success " + responseCode, true);
                // A 2xx body is read line by line and joined without separators, so "a\nb" becomes
                // "ab".
                if (responseCode >= 200 && responseCode < 300) {
                    InputStream inputStream = connection.getInputStream();
                    BufferedReader reader = new BufferedReader(
                            new InputStreamReader(inputStream, "UTF-8"));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        stringBuffer2.append(line);
                    }
                    reader.close();
                    LogTracker.trace(TAG, "requestCommonRequest useHttpConnection post, = " + stringBuffer2.toString(), true);
                } else {
                    // A non-2xx status goes to onError with the HTTP code as the error code. The
                    // return skips onSuccess, and the finally block still disconnects.
                    LogTracker.trace(TAG, "network request fail " + connection.getResponseCode(), true);
                    com.meituan.android.yoda.retrofit.Error error = new com.meituan.android.yoda.retrofit.Error();
                    error.code = responseCode;
                    error.message = "network request fail";
                    callback.onError("", error);
                    return;
                }
            } else if ("GET".equals(methodValue.toUpperCase())) {
                int responseCode = connection.getResponseCode();
                LogTracker.trace(TAG, "network request success " + responseCode, true);
                // Follow a single 302 redirect by hand
                if (responseCode == 302) {
                    connection.disconnect();
                    // If Location is missing, new URL(null) throws, and the outer catch reports
                    // error code 10000. A second 302 is not followed: it falls through to the
                    // non-2xx branch below.
                    String locationUrl = connection.getHeaderField("Location");
                    LogTracker.trace(TAG, "requestCommonRequest location url, = " + locationUrl, true);
                    connection = (HttpURLConnection) network.openConnection(new URL(locationUrl));
                    connection.setRequestMethod("GET");
                    responseCode = connection.getResponseCode();
                }
                if (responseCode >= 200 && responseCode < 300) {
                    InputStream inputStream = connection.getInputStream();
                    BufferedReader reader = new BufferedReader(
                            new InputStreamReader(inputStream, "UTF-8"));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        stringBuffer2.append(line);
                    }
                    reader.close();
                    LogTracker.trace(TAG, "requestCommonRequest useHttpConnection get, = " + stringBuffer2.toString(), true);
                } else {
                    LogTracker.trace(TAG, "network request fail " + connection.getResponseCode(), true);
                    com.meituan.android.yoda.retrofit.Error error = new com.meituan.android.yoda.retrofit.Error();
                    error.code = responseCode;
                    error.message = "network request fail";
                    callback.onError("", error);
                    return;
                }
            }
            // The explicit disconnect runs before the listener is called. The finally block
            // disconnects again.
            connection.disconnect();
            callback.onSuccess("", stringBuffer2.toString());

        } catch (Exception e) {
            e.printStackTrace();
            // Any exception in building, connecting, writing or reading becomes error code 10000,
            // carrying the exception message.
            com.meituan.android.yoda.retrofit.Error error = new com.meituan.android.yoda.retrofit.Error();
            error.code = 10000;
            error.message = e.getMessage();
            callback.onError("", error);
            LogTracker.trace(TAG, "requestCommonRequest useHttpConnection, = " + e.getMessage(), true);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
    /**
     * Synchronized together with compareAndSet, so concurrent first calls build the delegate,
     * register the callback and fetch the executor exactly once. Later calls only log. The
     * application context is used so the singleton holds no Activity.
     */
    @Override
    public synchronized NetworkHelperImpl init(Context context) {
        if (initialized.compareAndSet(false, true)) {
            networkHelper = RetrofitNetworkHelperImpl.getInstance().init(context.getApplicationContext());
            // Each plugin event re-sends the application context to the delegate through
            // attachContext.
            YodaPlugins.getInstance().registerEventCallback(()-> {
                attachContext(context.getApplicationContext());

            });
            farmer = Farmer.getInstance();
        }
        LogTracker.trace(TAG, "init, mNetworkHelper:" + networkHelper, false);
        return this;
    }

    /**
     * Uses the holder idiom: the Stub class is loaded on the first call, and JVM class
     * initialization creates exactly one instance. That instance is unusable until init has run.
     */
    public static NetworkHelperImpl getInstance() {
        return Stub.INSTANCE;
    }

    private static class Stub {
        static NetworkHelperImpl INSTANCE = new NetworkHelperImpl();
    }

    /**
     * Hands the job to the Farmer executor. If init has not run, the job is dropped and the
     * listener is never called.
     */
    private synchronized void postJob(Runnable job){
        if (farmer != null)
            farmer.execute(job);
    }

    /**
     * The delegate is checked when the job runs, not when it is posted. If it is null at run time,
     * nothing happens and the listener is never called.
     */
    @Override
    public void requestBitmapInfo(final String url, final String action, final IRequestListener<BitmapInfo> iListener) {
        postJob(() -> {
            if (networkHelper != null) {
                networkHelper.requestBitmapInfo(url, action, iListener);
            }
        });
    }

    /**
     * Same pattern: the call goes to the background executor and then straight to the delegate
     * with the same arguments.
     */
    @Override
    public void requestBitmapByUrl(final String url, final IRequestListener<BitmapInfo> iListener) {
        postJob(() -> {
            if (networkHelper != null) {
                networkHelper.requestBitmapByUrl(url, iListener);
            }
        });
    }

    @Override
    public void requestResult(final String url, final IRequestListener<YodaResult> iListener) {
        postJob(() -> {
            if (networkHelper != null) {
                networkHelper.requestResult(url, iListener);
            }
        });
    }

    /**
     * The map is captured by reference, so changes the caller makes before the job runs are
     * visible to the delegate.
     */
    @Override
    public void requestWithBody(final HashMap<String, String> map, final IRequestListener<YodaResult> iListener) {
        postJob(() -> {
            if (networkHelper != null) {
                networkHelper.requestWithBody(map, iListener);
            }
        });
    }
    /**
     * Like the other forwarders, this returns at once; the outcome arrives only through the
     * listener.
     */
    @Override
    public void requestResponseBody(final String url, final String action, final IRequestListener<ResponseBody> iListener) {
        postJob(() -> {
            if (networkHelper != null) {
                networkHelper.requestResponseBody(url, action, iListener);
            }
        });
    }

    /**
     * All eight arguments go unchanged to the delegate's method of the same name, on the executor
     * thread.
     */
    @Override
    public void requestWithParams(final String tag, final int opt, final String action, final String requestCode, final String listIndex, final boolean isTalkBackEnable, final HashMap<String, String> map, final IRequestListener<YodaResult> iListener) {
        postJob(() -> {
            if(networkHelper != null) {
                networkHelper.requestWithParams(tag, opt, action, requestCode, listIndex, isTalkBackEnable, map, iListener);
            }
        });
    }

    /**
     * The File is handed to the delegate as is; this method does not check whether it exists.
     */
    @Override
    public void uploadFile(final String tag, final int opt, final String action, final String requestCode, final String listIndex, final File inputFile, final String inputKey, final boolean isTalkBackEnable, final HashMap<String, String> map, final IRequestListener<YodaResult> iListener) {
        postJob(() -> {
            if(networkHelper != null) {
                networkHelper.uploadFile(tag, opt, action, requestCode, listIndex, inputFile, inputKey, isTalkBackEnable, map, iListener);
            }
        });
    }

    /**
     * Posted to the executor like the synchronous variant. Any further asynchrony is up to the
     * delegate.
     */
    @Override
    public void requestWithParamsAsync(final String tag, final int opt, final String action, final String requestCode, final String listIndex, final boolean isTalkBackEnable, final HashMap<String, String> map, final IRequestListener<YodaResult> iListener) {
        postJob(() -> {
            if (networkHelper != null) {
                networkHelper.requestWithParamsAsync(tag, opt, action, requestCode, listIndex, isTalkBackEnable, map, iListener);
            }
        });
    }
}
