/*
 * Sends one verification SMS code for a SmsParams through ApiService.sendSmsCode and hands the
 * outcome to SmsCallbacks on the main thread. The service holds its activity only weakly and drops
 * the outcome once that activity is gone or finishing.
 */
package com.meituan.passport.yoda;

import androidx.fragment.app.FragmentActivity;

import com.meituan.passport.exception.ApiException;
import com.meituan.passport.pojo.request.SmsParams;
import com.meituan.passport.pojo.response.SmsResult;
import com.meituan.passport.utils.NetUtils;
import com.meituan.passport.utils.ObservableUtils;

import java.lang.ref.WeakReference;

import rx.android.schedulers.AndroidSchedulers;

/**
 * Sends the SMS code of a verification under its request code.
 */
public final class SmsService {

    private SmsService() {
    }

    public interface SmsCallbacks {
        void onSmsResult(SmsResult result);

        /**
         * The boolean result is ignored by sendCode.
         */
        boolean onSmsError(ApiException e);
    }

    /** A send of the code for the given params; type is the verification's purpose (1: sign-in). */
    public static Object createSendCodeService(FragmentActivity activity, SmsParams params, int type) {
        return new SendCodeService(activity, params, type);
    }

    public static class SendCodeService {
        /**
         * Weak, so a pending request does not keep a closed screen alive.
         */
        private final WeakReference<FragmentActivity> activityRef;
        private final SmsParams params;
        private final int type;
        /**
         * Read when the outcome arrives, so it must be set before then; if it is null at that
         * moment, the outcome is dropped.
         */
        private SmsCallbacks callbacks;

        SendCodeService(FragmentActivity activity, SmsParams params, int type) {
            this.activityRef = new WeakReference<>(activity);
            this.params = params;
            this.type = type;
        }

        public void setCallbacks(SmsCallbacks callbacks) {
            this.callbacks = callbacks;
        }

        /** Sends the code; the result or the error reaches the callbacks while the screen is open. */
        public void sendCode() {
            // Read once at send time; a null value counts as a texted code, so the request sends
            // 0.
            Boolean voice = params.needVoice.getValue();
            // The request is built from the uuid and nonce id that ObservableUtils supplies;
            // params.mobile must already hold a value. first() keeps only the first result, so
            // later emissions send nothing more.
            ObservableUtils.combineLatestWithUuid((uuid, nonceId) -> NetUtils.getApiService().sendSmsCode(
                            params.requestCode.getValue(), params.mobile.getValue().number,
                            params.mobile.getValue().countryCode, params.action, type,
                            voice != null && voice ? 1 : 0, uuid, nonceId))
                    .first()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(result -> {
                        // Nothing is delivered once the activity has been collected or is
                        // finishing.
                        if (isOpen() && callbacks != null) {
                            callbacks.onSmsResult(result);
                        }
                    }, error -> {
                        if (isOpen() && callbacks != null) {
                            // Errors that are not ApiException are wrapped with code -1 and the
                            // exception's simple class name as type, e.g.
                            // "SocketTimeoutException".
                            callbacks.onSmsError(error instanceof ApiException ? (ApiException) error
                                    : new ApiException(error.getMessage(), -1, error.getClass().getSimpleName()));
                        }
                    });
        }

        private boolean isOpen() {
            FragmentActivity activity = activityRef.get();
            return activity != null && !activity.isFinishing();
        }
    }
}
