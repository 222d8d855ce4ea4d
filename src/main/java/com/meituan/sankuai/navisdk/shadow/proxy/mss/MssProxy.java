/*
 * Hides the Mss upload client behind proxy types. create builds the client with a sign-auth
 * callback. putObject uploads a request to a bucket and turns the result or error back into proxy
 * objects, and cancelUpload stops all uploads.
 */
package com.meituan.sankuai.navisdk.shadow.proxy.mss;

import android.content.Context;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.meituan.android.mss.Mss;
import com.meituan.android.mss.MssAuthorizationCallback;
import com.meituan.android.mss.MssCompletedCallback;
import com.meituan.android.mss.net.error.MssError;
import com.meituan.android.mss.upload.PutObjectResult;
import com.meituan.sankuai.navisdk.shadow.proxy.PutObjectRequestProxy;
import com.meituan.sankuai.navisdk.shadow.proxy.PutObjectResultProxy;

/**
 * @see Mss
 */
@Keep
public class MssProxy {
    /**
     * Only create sets this field, and putObject and cancelUpload dereference it, so instances
     * must come from create rather than the implicit constructor.
     */
    private Mss mMss;

    public static MssProxy create(@NonNull Context context, @NonNull final MssAuthorizationCallbackProxy authCallback, String mssAppName) {
        MssProxy mssProxy = new MssProxy();
        mssProxy.mMss = Mss.createWithSignAuthApp(context, new MssAuthorizationCallback() {
            @Override
            public String request(String url) {
                // Each URL that Mss asks to authorize goes to the proxy callback, and the returned
                // string goes back to Mss unchanged.
                return authCallback.request(url);
            }
        }, mssAppName);
        return mssProxy;
    }

    public void putObject(@NonNull final PutObjectRequestProxy request,
                          @NonNull String bucketName,
                          @NonNull final MssCompletedCallbackProxy<PutObjectResultProxy, MssErrorProxy> callback) {
        // Wraps each MssError in MssErrorProxy and each PutObjectResult in PutObjectResultProxy
        // before handing it to the caller's callback.
        MssCompletedCallback<PutObjectResult, MssError> realCallback = new MssCompletedCallback<PutObjectResult, MssError>() {
            @Override
            public void onFailure(MssError mssError) {
                callback.onFailure(new MssErrorProxy(mssError));
            }

            @Override
            public void onSuccess(PutObjectResult putObjectResult) {
                callback.onSuccess(new PutObjectResultProxy(putObjectResult));
            }
        };

        this.mMss.putObject(request.getPutObjectRequest(), bucketName, realCallback);
    }

    /**
     * true-使用生产环境，false-使用测试环境
     */
    public static void setOnlineEnv(boolean isOnline) {
        Mss.setDebugMode(isOnline);
    }

    public void cancelUpload() {
        this.mMss.cancelAllUploads();
    }
}
