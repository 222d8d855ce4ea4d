/*
 * Recovers from a failed API call by running a Yoda verification and turning its outcome into a
 * replacement stream. The error goes to a YodaRequestCodeHandler with a callback that gets a
 * request code, starts YodaConfirm with it, and sends the listener's outcomes into resultSubject.
 * A confirmed response subscribes resultSubject to the observable from callbacks.onConfirmed, so
 * its items become the resumed result. Funnel reports go to LoginFunnelManager only when the
 * four-argument constructor set funnelEnabled.
 */
package com.meituan.passport.handler.resume;

import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.meituan.android.yoda.YodaConfirm;
import com.meituan.android.yoda.YodaResponseListener;
import com.meituan.android.yoda.retrofit.Error;
import com.meituan.passport.exception.ApiException;
import com.meituan.passport.exception.monitor.ExceptionMonitor;
import com.meituan.passport.handler.exception.YodaRequestCodeHandler;
import com.meituan.passport.utils.LogUtil;
import com.meituan.passport.utils.LoganManager;
import com.meituan.passport.utils.LoginFunnelManager;

import rx.Observable;
import rx.subjects.PublishSubject;

/**
 * 调用yoda验证，并且返回功能分支等逻辑
 */
public class YodaConfirmSDKErrorResumeHandler<T> extends ErrorResumeHandler<T> {
    /**
     * Used only in funnel reports; the value "account" also triggers reportAccountYoda.
     */
    String loginType;

    String loginSource;

    /**
     * 验证成功回调
     */
    public interface YodaSuccessCallbacks<T> {
        Observable<T> onConfirmed(String requestCode,
                                  String cookieString);
    }

    /**
     * May be null, in which case a successful verification emits nothing into resultSubject.
     */
    private YodaSuccessCallbacks<T> callbacks;
    boolean funnelEnabled;
    /**
     * Created once per handler, so every errorResume call on the same instance feeds this one
     * subject.
     */
    PublishSubject<T> resultSubject = PublishSubject.create();

    public YodaConfirmSDKErrorResumeHandler(FragmentActivity fragmentActivity,
                                            YodaSuccessCallbacks<T> callbacks) {
        super(fragmentActivity);
        this.callbacks = callbacks;
        // With funnel reporting off, loginType and loginSource stay null and no LoginFunnelManager
        // call is made.
        funnelEnabled = false;
    }


    public YodaConfirmSDKErrorResumeHandler(FragmentActivity fragmentActivity,
                                            YodaSuccessCallbacks<T> callbacks, String loginType,
                                            String loginSource) {
        super(fragmentActivity);
        this.funnelEnabled = true;
        this.callbacks = callbacks;
        this.loginType = loginType;
        this.loginSource = loginSource;
    }


    @Override
    public Observable<T> errorResume(ApiException error, FragmentActivity activity) {
        // A null result from handle means the error was taken over, so the subject is returned;
        // any other Throwable is re-emitted by Observable.error.
        Throwable result = new YodaRequestCodeHandler(
                activity,
                requestCode -> {
                    // An empty request code ends the stream with no item and no error, and no
                    // verification is started.
                    if (TextUtils.isEmpty(requestCode)) {
                        resultSubject.onCompleted();
                        return;
                    }
                    ExceptionMonitor.getInstance().reportApiException(error);
                    if (funnelEnabled) {
                        // -999 is reported in place of a code when the error is null.
                        LoginFunnelManager.getInstance().reportYodaResult(activity, loginType, loginSource, error == null ? -999 : error.code);
                    }
                    if (funnelEnabled && TextUtils.equals("account", loginType)) {
                        LoginFunnelManager.getInstance().reportAccountYoda(activity, loginType, loginSource, error == null ? -999 : error.code);
                    }
                    try {
                        YodaResponseListener listener = new YodaResponseListener() {
                            @Override
                            public void onCancel(String requestCode) {
                                // Cancel and failure are told apart by the code of the emitted
                                // ApiException: 2 here, 3 in onError.
                                resultSubject.onError(new ApiException("", 2, ""));
                                LoganManager.logMessage("YodaConfirmSDKErrorResumeHandler.errorResume", "onCancel", "requestCode is : " + requestCode);

                            }

                            @Override
                            public void onError(String requestCode, Error error) {
                                resultSubject.onError(new ApiException("", 3, ""));
                                if (funnelEnabled) {
                                    // Here error is the Yoda Error parameter, which hides the
                                    // outer ApiException, so its code is reported.
                                    LoginFunnelManager.getInstance().reportYodaResult(activity, loginType, loginSource, error == null ? -999 : error.code);
                                }
                                LoganManager.logMessage("YodaConfirmSDKErrorResumeHandler.errorResume", "onError", "requestCode is : " + requestCode + ", " + ", error code is : " + (error == null ? "error is null" : error.code));

                            }

                            @Override
                            public void onYodaResponse(String requestCode, String cookieString) {
                                // A response with an empty request code is only logged, and
                                // nothing reaches resultSubject.
                                if (!TextUtils.isEmpty(requestCode)) {
                                    if (callbacks != null) {
                                        // Subscribing the subject forwards the returned
                                        // observable's items, error and completion to whoever
                                        // holds resultSubject.
                                        callbacks.onConfirmed(requestCode, cookieString).subscribe(resultSubject);
                                    }
                                    if (funnelEnabled) {
                                        LoginFunnelManager.getInstance().reportYodaResult(activity, loginType, loginSource, 1);
                                    }
                                }
                                LoganManager.logMessage("YodaConfirmSDKErrorResumeHandler.errorResume", "onYodaResponse", "requestCode is : " + requestCode);

                            }
                        };

                        YodaConfirm yodaConfirm = YodaConfirm.getInstance(activity, listener);
                        yodaConfirm.startConfirm(requestCode);
                    } catch (Exception e) {
                        // If building or starting YodaConfirm throws, the exception only goes to
                        // LogUtil and resultSubject gets no event.
                        LogUtil.failIfDebugException(e);
                    }

                }
        ).handle(error);
        if (result == null) {
            if (funnelEnabled) {
                // The start event is reported only on the path where the handler took over the
                // error.
                LoginFunnelManager.getInstance().reportYodaStart(activity, error.code, loginType, loginSource);
            }
            return resultSubject;
        }
        return Observable.error(result);
    }
}
