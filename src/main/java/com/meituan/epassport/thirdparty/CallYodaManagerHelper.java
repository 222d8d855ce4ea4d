/*
 * Runs a Yoda confirmation for a given signal on the main thread and reports the outcome through
 * the onYodaAuth callback. verify() posts the work to a main-looper Handler, and confirmYoda()
 * starts YodaConfirm against the view's FragmentActivity with a listener that cancels any current
 * toast before forwarding success, error or cancel to the callback.
 */
package com.meituan.epassport.thirdparty;

import android.os.Handler;
import android.os.Looper;

import com.meituan.android.yoda.YodaConfirm;
import com.meituan.android.yoda.YodaResponseListener;
import com.meituan.epassport.base.ui.IView;
import com.meituan.epassport.base.utils.ToastUtil;

import rx.Observable;

public class CallYodaManagerHelper {

    private Handler handler;

    private CallYodaManagerHelper() {
    }

    /**
     * Holder class: the instance is created on the first getInstance() call, and JVM class
     * initialization makes that creation happen once.
     */
    private static class CallYodaManagerHelperHolder {
        private static CallYodaManagerHelper instance = new CallYodaManagerHelper();
    }

    public static CallYodaManagerHelper getInstance() {
        return CallYodaManagerHelperHolder.instance;
    }

    private void confirmYoda(IView view, onYodaAuth consumer, String signal) {
        try {
            YodaResponseListener listener = new YodaResponseListener() {
                @Override
                public void onYodaResponse(final String response, final String mSig) {
                    ToastUtil.cancelCurrentToast();
                    // Forwards positionally: the listener's first argument becomes onSuccess's
                    // sharkId and the second becomes its response.
                    consumer.onSuccess(response,mSig);
                }

                @Override
                public void onError(final String mSharkId, final com.meituan.android.yoda.retrofit.Error error) {
                    ToastUtil.cancelCurrentToast();
                    consumer.onFailure(mSharkId, error.message);
                }

                @Override
                public void onCancel(final String sharkId) {
                    ToastUtil.cancelCurrentToast();
                    // Cancel is reported as a failure with a fixed message rather than through a
                    // separate callback.
                    consumer.onFailure(sharkId, "取消验证");
                }
            };
            YodaConfirm.getInstance(view.getFragmentActivity(), listener).startConfirm(signal);
        } catch (Exception e) {
            Observable.error(e);
            // An exception while starting confirmation is reported with a null sharkId and the
            // exception's message.
            consumer.onFailure(null, e.getMessage());
        }
    }

    public void verify(IView view, String signal, onYodaAuth confirmYoda) {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper());
        }
        handler.post(() -> confirmYoda(view, confirmYoda, signal));
    }

    public interface onYodaAuth {
        void onSuccess(String sharkId, String response);

        void onFailure(String sharkId, String message);
    }
}
