/*
 * Turns a failed API call into an Observable error and, for a ServerException carrying both extra
 * info and a request code, also starts Yoda verification on the main thread. When Yoda responds,
 * the listener writes requestCode, responseCode, secondVerify and any ticket into the caller's
 * params map and passes it to act, so the caller can resend the request. The observable
 * transformError returns is an error in every case. The only shared state is a main-looper Handler
 * created on first use.
 */
package com.meituan.epassport.base;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.meituan.android.yoda.YodaConfirm;
import com.meituan.android.yoda.YodaResponseListener;
import com.meituan.epassport.base.network.errorhandling.ServerException;
import com.meituan.epassport.base.network.model.EPassportApiResponse;
import com.meituan.epassport.base.utils.LifecycleUtils;
import com.meituan.epassport.base.utils.ToastUtil;

import java.util.Map;

import rx.Observable;
import rx.functions.Action1;

public class VerifyTransform {
    /**
     * Created lazily by postYodaConfirm and bound to the main looper; all calls share it.
     */
    private static Handler handler;

    private static void startYodaConfirm(final FragmentActivity activity,
                                         final Map<String, String> params,
                                         final ServerException exception, final Action1<Map<String, String>> act,
                                         String requestCode) {
        try {
            YodaConfirm.getInstance(activity, new YodaResponseListener() {
                @Override
                public void onYodaResponse(String requestCode, String responseCode) {
                    // Any toast still showing is cleared first in every listener branch.
                    ToastUtil.cancelCurrentToast();
                    // The caller's map is changed in place, so it must be mutable, and existing
                    // values under these keys are overwritten.
                    params.put("requestCode", requestCode);
                    params.put("responseCode", responseCode);
                    // Stored as the string "true" or "false".
                    params.put("secondVerify",
                            String.valueOf(exception.isSecondVerify()));
                    String ticket = exception.getTicket();
                    if (!TextUtils.isEmpty(ticket)) {
                        params.put("ticket", ticket);
                    }
                    // With a null act the values are written but nothing is triggered.
                    if (act != null) {
                        act.call(params);
                    }
                }

                @Override
                public void onError(String requestCode, com.meituan.android.yoda.retrofit.Error error) {
                    ToastUtil.cancelCurrentToast();
                    exception.setMessage(error.message);
                    Observable.error(exception);
                }

                @Override
                public void onCancel(String requestCode) {
                    // On cancel only the toast is cleared; act is never called, so the caller is
                    // left with the original error.
                    ToastUtil.cancelCurrentToast();
                }
            }).startConfirm(requestCode);
        } catch (Exception e) {
            Observable.error(e);
        }
    }

    public static <T> Observable<EPassportApiResponse<T>> transformError(final FragmentActivity context,
                                                                         Throwable e, Map<String, String> params, Action1<Map<String, String>> act) {
        // A finished activity skips Yoda entirely and passes the error through.
        if (LifecycleUtils.isActivityFinished(context)) {
            return Observable.error(e);
        }
        if (e instanceof ServerException) {
            ServerException exception = (ServerException) e;
            String requestCode = exception.getRequestCode();
            // Both fields are required; a request code with empty extra info still yields a plain
            // error.
            if (TextUtils.isEmpty(exception.getExtraInfo()) || TextUtils.isEmpty(requestCode)) {
                return Observable.error(e);
            }
            // Start the Yoda verification on the main thread and still report the error
            postYodaConfirm(context, exception, requestCode, params, act);
            return Observable.error(exception);
        }
        return Observable.error(e);
    }

    private static void postYodaConfirm(final FragmentActivity activity, final ServerException exception,
                                        final String requestCode, final Map<String, String> params,
                                        final Action1<Map<String, String>> act) {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        // Posting moves startYodaConfirm onto the main thread even when the transform runs on a
        // background scheduler; the activity is not checked again when the post runs.
        handler.post(() -> startYodaConfirm(activity, params, exception, act, requestCode));
    }
}
