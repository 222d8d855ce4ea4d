/*
 * Launches the verification flow through a deep-link intent and routes its result back to the
 * callers' listeners. launchUrl adds requestCode, env and themeResId to the URI and registers one
 * shared broadcast receiver on the application context. It then starts the activity and adds the
 * listener to the list held by YodaRouterTransparentActivity. When a broadcast with RESULT_ACTION
 * arrives, the receiver maps its errorCode extra to a cancel, response or error callback on each
 * listener still alive. It then clears the list and unregisters itself, so the next launch
 * registers again. Two separate helpers open a web page or a KNB page with the target passed in
 * the "url" extra.
 */
package com.meituan.android.yoda.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.meituan.android.yoda.YodaResponseListener;
import com.meituan.android.yoda.activity.YodaKNBActivity;
import com.meituan.android.yoda.activity.YodaRouterTransparentActivity;
import com.meituan.android.yoda.monitor.log.LogTracker;
import com.meituan.android.yoda.monitor.report.CatMonitorUtil;
import com.meituan.android.yoda.retrofit.Error;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * [yoda拦截工具类]
 */
public class YodaSchemeUtil {
    private static final String TAG = "SchemeUtil";
    public static final String RESULT_ACTION = "com.meituan.android.yoda.result";
    private static final String URL_EXTRA = "url";
    
    private static final String WEB_URL = "imeituan://www.meituan.com/web";
    private static final String VERIFY_URL = "yoda://www.meituan.com/v2/verify";

    public static void launchUrl(Context context, String schemeUrl, String requestCode, int env, int themeResId, YodaResponseListener listener) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The three values travel as query parameters, so the receiving activity must read them
        // back from the URI; for example env 1 is appended as the string "1".
        intent.setData(Uri.parse(schemeUrl)
                .buildUpon()
                .appendQueryParameter("requestCode", requestCode)
                .appendQueryParameter("env", String.valueOf(env))
                .appendQueryParameter("themeResId", String.valueOf(themeResId))
                .build());
        // 限定在本应用内打开
        intent.setPackage(context.getPackageName());

        // Starting an activity from a non-activity context, such as the application context,
        // requires FLAG_ACTIVITY_NEW_TASK.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The receiver has to exist before the flow can broadcast its result, or that broadcast
        // would reach no one.
        YodaSchemeReceiver.register(context, requestCode);
        // 先注册，再启动activity
        context.startActivity(intent);
        // The listener joins a shared list, so listeners from several launches made before a
        // result arrives are all called by that one result.
        YodaRouterTransparentActivity.addListener(listener);
        LogTracker.log(TAG, "launchUrl with requestCode = " + requestCode + ", listener = " + YodaRouterTransparentActivity.getListeners().size(), true);
    }

    /**
     * 拦截验证码唤起
     */
    public static void interceptVerifyCall(Context context, String requestCode, int env, int themeResId, YodaResponseListener listener) {
        // A null context or empty requestCode returns without launching, registering or reporting
        // anything.
        if (context == null || TextUtils.isEmpty(requestCode)) {
            return;
        }
        launchUrl(context, YodaSchemeUtil.VERIFY_URL, requestCode, env, themeResId, listener);
        JsonObject subTag = new JsonObject();
        subTag.addProperty("requestCode", requestCode);
        // The report is sent only after launchUrl has started the activity, and it carries the
        // requestCode as a sub-tag.
        CatMonitorUtil.report("yoda_mtsi_intercept_call", 200, 10, subTag);
    }

    /**
     * 跳转到Web页面
     */
    public static void openWebScheme(Context context, String url) {
        if (context == null || TextUtils.isEmpty(url)) {
            return;
        }
        // The fixed web scheme is the intent's data and the real page address goes in the "url"
        // extra, so the handling activity must read the extra.
        Intent intent = new Intent();
        intent.setData(Uri.parse(WEB_URL));
        intent.putExtra(URL_EXTRA, url);
        context.startActivity(intent);
    }

    /**
     * 开启KNB页面
     */
    public static void openKnbPage(Context context, String url) {
        if (context == null || TextUtils.isEmpty(url)) {
            return;
        }
        LogTracker.log(TAG, "startYodaKNBPage, url = " + url, true);

        // An explicit component intent, so it opens YodaKNBActivity whatever the URL's scheme.
        Intent intent = new Intent(context, YodaKNBActivity.class);
        intent.putExtra(URL_EXTRA, url);
        context.startActivity(intent);
    }

    static class YodaSchemeReceiver extends BroadcastReceiver {
        /**
         * Created lazily once and reused across registrations, so the same object is passed to
         * both registerReceiver and unregisterReceiver.
         */
        static YodaSchemeReceiver instance;
        /**
         * Guards against registering twice while an earlier launch is still waiting; reset only in
         * onReceive.
         */
        static boolean registered;
        /**
         * Overwritten on every register call even when already registered, so callbacks report the
         * code of the most recent launch.
         */
        static String requestCode;

        public static void register(Context context, String code) {
            requestCode = code;
            //have registered, return
            if (registered) {
                return;
            }
            if (instance == null) {
                instance = new YodaSchemeReceiver();
            }
            IntentFilter filter = new IntentFilter(RESULT_ACTION);
            // From API 33 the flagged overload is available; RECEIVER_NOT_EXPORTED stops other
            // apps from delivering this action.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.getApplicationContext().registerReceiver(instance, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.getApplicationContext().registerReceiver(instance, filter);
            }
            registered = true;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra defaults to -2 and so takes the internal-error branch below.
            int errorCode = intent.getIntExtra("errorCode", -2);
            List<WeakReference<YodaResponseListener>> list;
            LogTracker.log(TAG, "onReceive, code = " + errorCode, true);
            try {
                list = YodaRouterTransparentActivity.getListeners();
                // 0 calls onCancel, 1 calls onYodaResponse with the "responseCode" extra, -1 calls
                // onError with the "e_code" and "e_msg" extras, and -2 calls onError with a fixed
                // code and message. Any other value calls nothing, but the listeners are still
                // cleared and the receiver unregistered.
                switch (errorCode) {
                    case 0:
                        // 回调Cancel
                        if (list != null) {
                            for (WeakReference<YodaResponseListener> reference : list) {
                                LogTracker.log(TAG, "onReceive, callback cancel.", true);
                                if (reference != null) {
                                    YodaResponseListener listener = reference.get();
                                    if (listener != null) {
                                        listener.onCancel(requestCode);
                                    }
                                }
                            }
                        }
                        break;
                    case 1:
                        String responseCode = intent.getStringExtra("responseCode");
                        // 回调Response
                        if (list != null) {
                            for (WeakReference<YodaResponseListener> reference : list) {
                                LogTracker.log(TAG, "onReceive, callback success.", true);
                                if (reference != null) {
                                    YodaResponseListener listener = reference.get();
                                    if (listener != null) {
                                        listener.onYodaResponse(requestCode, responseCode);
                                    }
                                }
                            }
                        }
                        break;
                    case -1:
                        if (list != null) {
                            for (WeakReference<YodaResponseListener> reference : list) {
                                LogTracker.log(TAG, "onReceive, callback error.", true);
                                if (reference != null) {
                                    YodaResponseListener listener = reference.get();
                                    if (listener != null) {
                                        // A missing "e_code" defaults to -1; the extras are read
                                        // again for each listener, so every listener gets an equal
                                        // Error.
                                        int errorInnerCode = intent.getIntExtra("e_code", -1);
                                        String errorMessage = intent.getStringExtra("e_msg");
                                        LogTracker.log(TAG, "onReceive, callback -1 ,errorCode: " + errorInnerCode + " ,errorMessage: " + errorMessage, true);
                                        Error error = new Error(errorInnerCode, errorMessage);
                                        listener.onError(requestCode, error);
                                    }
                                }
                            }
                        }
                        break;
                    case -2:
                        if (list != null) {
                            for (WeakReference<YodaResponseListener> reference : list) {
                                LogTracker.log(TAG, "onReceive, callback error.", true);
                                if (reference != null) {
                                    YodaResponseListener listener = reference.get();
                                    if (listener != null) {
                                        Error error = new Error(-2, "内部错误");
                                        listener.onError(requestCode, error);
                                    }
                                }
                            }
                        }
                        break;
                    default:
                        break;
                }
            } catch (Exception ignored) {
            } finally {
                // Runs even after an exception, so each registered listener is called for at most
                // one result.
                YodaRouterTransparentActivity.clearListeners();
                LogTracker.log(TAG, "callback complete, clear listener list.", true);

            }
            context.unregisterReceiver(this);
            // Resetting the flag lets the next launchUrl register the receiver again.
            registered = false;
        }
    }

}
