/*
 * Maps a server error to a YodaMessage that says whether Yoda verification is needed and which
 * code to verify with. startVerification launches Yoda with that code and forwards a successful
 * response to the message's listener. setNetEnv registers a hook that reports Yoda's network
 * environment from EnvInfoHelper.PORTS. YodaMessage is an immutable copy of what its Builder held
 * at build time.
 */
package com.meituan.epassport.base;

import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.meituan.android.yoda.YodaConfirm;
import com.meituan.android.yoda.YodaResponseListener;
import com.meituan.android.yoda.plugins.NetEnvHook;
import com.meituan.android.yoda.plugins.YodaPlugins;
import com.meituan.epassport.base.network.EnvInfoHelper;
import com.meituan.epassport.base.network.errorhandling.ServerException;

import rx.functions.Func2;

public class YodaVerificationProvider {

    public static YodaMessage.Builder buildYodaMessage(ServerException exception) {
        YodaMessage.Builder builder = new YodaMessage.Builder();
        // Only these four codes can ask for verification, and a request code is preferred over a
        // captcha token; code 2010 with an empty request code and captcha token "abc" yields
        // needVerify true with message "abc".
        switch (exception.code) {
            case 2001:
            case 2010:
            case 2017:
            case 2019:
                if (!TextUtils.isEmpty(exception.getRequestCode())) {
                    builder.setNeedVerify(true);
                    builder.setMessage(exception.getRequestCode());

                } else if (!TextUtils.isEmpty(exception.getCaptchaToken())) {
                    builder.setNeedVerify(true);
                    builder.setMessage(exception.getCaptchaToken());
                }
                break;
            default:
                builder.setNeedVerify(false);
                break;
        }
        return builder;
    }

    /**
     * Whatever YodaConfirm throws propagates. onCancel and onError are empty, so the message's
     * listener hears only of success and must be set, or the response throws a
     * NullPointerException.
     */
    public static void startVerification(FragmentActivity context, YodaMessage message) throws Exception {
        YodaConfirm.getInstance(context, new YodaResponseListener() {
            @Override
            public void onCancel(String s) {

            }

            @Override
            public void onError(String s, com.meituan.android.yoda.retrofit.Error error) {

            }

            @Override
            public void onYodaResponse(String requestCode, String responseCode) {
                // Func2 returns Void, so the listener's result is ignored.
                message.getResponseListener().call(requestCode, responseCode);
            }
        }).startConfirm(message.getMessage());
    }

    public static void setNetEnv(int port) {
        // An out-of-range index falls back to 0; for example, a port equal to PORTS.length reports
        // PORTS[0].
        if (port < 0 || port >= EnvInfoHelper.PORTS.length) {
            port = 0;
        }
        // Copied into a final local so the anonymous hook can capture it.
        int finalPort = port;
        YodaPlugins.getInstance().registerNetEnvHook(new NetEnvHook() {
            @Override
            public int getNetEnv() {
                // The PORTS lookup happens each time Yoda asks, using the index fixed at
                // registration.
                return EnvInfoHelper.PORTS[finalPort];
            }
        });
    }

    public static final class YodaMessage {
        private Func2<String, String, Void> responseListener;
        private String message;
        private boolean needVerify;

        private YodaMessage(Builder builder) {
            responseListener = builder.responseListener;
            message = builder.message;
            needVerify = builder.needVerify;
        }

        public Func2<String, String, Void> getResponseListener() {
            return responseListener;
        }

        public String getMessage() {
            return message;
        }

        public boolean isNeedVerify() {
            return needVerify;
        }

        public static final class Builder {
            private Func2<String, String, Void> responseListener;
            private String message;
            private boolean needVerify;

            public Builder() {
            }

            /**
             * The listener is kept as given; startVerification calls it with the request and
             * response codes.
             */
            public Builder setResponseListener(Func2<String, String, Void> responseListener) {
                this.responseListener = responseListener;
                return this;
            }

            /**
             * Lets buildYodaMessage's caller check the decision before building.
             */
            public boolean isNeedVerify() {
                return needVerify;
            }

            public Builder setNeedVerify(boolean needVerify) {
                this.needVerify = needVerify;
                return this;
            }

            public Builder setMessage(String message) {
                this.message = message;
                return this;
            }

            public YodaMessage build() {
                return new YodaMessage(this);
            }
        }
    }
}
