package com.meituan.android.yoda;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.meituan.android.yoda.action.ConfirmFactory;
import com.meituan.android.yoda.bean.YodaResult;
import com.meituan.android.yoda.data.CallerPackage;
import com.meituan.android.yoda.data.Global;
import com.meituan.android.yoda.data.VerifyGroups;
import com.meituan.android.yoda.interfaces.IRequestListener;
import com.meituan.android.yoda.monitor.log.LogTracker;
import com.meituan.android.yoda.network.NetworkHelper;
import com.meituan.android.yoda.plugins.NetEnvHook;
import com.meituan.android.yoda.plugins.YodaPlugins;
import com.meituan.android.yoda.retrofit.Error;
import com.meituan.android.yoda.util.YodaSchemeUtil;

/**
 * The verification SDK's entry: startConfirm loads a verification's page data by its request
 * code from the verification server (YodaPlugins' base URL) and opens its verify pages; the
 * listener hears the response code when the user passes, onCancel when the user leaves, onError
 * when the verification can't be shown or ends for good.
 */
public final class YodaConfirm {
    private static final String TAG = "YodaConfirm";
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final Context context;
    private final YodaResponseListener listener;

    private YodaConfirm(Context context, YodaResponseListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public static YodaConfirm getInstance(Context context, YodaResponseListener listener) {
        Entrance.init(context);
        return new YodaConfirm(context, listener);
    }

    public YodaConfirm registerBusinessUIConfig(YodaUIConfig config) {
        Entrance.configureUI(context, config);
        return this;
    }

    public void startConfirm(String requestCode) {
        LogTracker.log(TAG, "startConfirm, requestCode: " + requestCode, true);
        NetworkHelper.getInstance().fetchPageData(requestCode, new IRequestListener<YodaResult>() {
            @Override
            public void onSuccess(String code, @NonNull YodaResult payload) {
                MAIN.post(() -> showPages(requestCode, payload));
            }

            @Override
            public void onError(String code, @NonNull Error error) {
                MAIN.post(() -> {
                    if (listener != null) {
                        listener.onError(requestCode, error);
                    }
                });
            }
        });
    }

    private void showPages(String requestCode, YodaResult pageData) {
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        CallerPackage callerPackage = new CallerPackage();
        callerPackage.result = pageData;
        callerPackage.verifyGroups = VerifyGroups.from(pageData.data);
        callerPackage.listener = listener;
        Global.putCallerPackage(requestCode, callerPackage);
        ConfirmFactory.getConfirm(0).confirm(0, requestCode, context, -1, listener, null);
    }

    public static String getVersion() {
        return "0";
    }

    /** The SDK can take over a request that the server answered with a verification. */
    public static boolean isInterceptReady() {
        return true;
    }

    /**
     * Starts the verification requestCode that a network interceptor met, through the verification
     * link (YodaSchemeUtil), so that any context can start it; true: it was started.
     */
    public static boolean interceptConfirm(Context context, String requestCode, YodaResponseListener listener) {
        if (context == null || requestCode == null || requestCode.isEmpty()) {
            return false;
        }
        Entrance.init(context);
        NetEnvHook envHook = YodaPlugins.getInstance().getNetEnvHook();
        YodaSchemeUtil.interceptVerifyCall(context, requestCode, envHook == null ? 1 : envHook.getNetEnv(), -1, listener);
        return true;
    }
}
