package com.meituan.android.yoda.network;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Network;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.meituan.android.yoda.R;
import com.meituan.android.yoda.bean.YodaResult;
import com.meituan.android.yoda.interfaces.IRequestListener;
import com.meituan.android.yoda.retrofit.Error;
import com.meituan.android.yoda.util.Utils;
import com.sankuai.meituan.retrofit2.ResponseBody;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * The verification SDK's requests to its server. getInstance is the facade (NetworkHelperImpl)
 * that runs each request off the main thread on the helper that does the HTTP work.
 */
public abstract class NetworkHelper {

    /** An image the server sends (a captcha, an icon) and its title. */
    public static class BitmapInfo {
        public Bitmap bitmap;
        public String title;
    }

    public static NetworkHelper getInstance() {
        return NetworkHelperImpl.getInstance();
    }

    public abstract NetworkHelper init(Context context);

    protected abstract NetworkHelper attachContext(Context context);

    public abstract void requestCommon(Network network, String url, String method, String header, String param,
                                       IRequestListener<String> callback, boolean paramJsonOrOther);

    public abstract void requestBitmapInfo(String url, String action, IRequestListener<BitmapInfo> listener);

    public abstract void requestBitmapByUrl(String url, IRequestListener<BitmapInfo> listener);

    public abstract void requestResult(String url, IRequestListener<YodaResult> listener);

    public abstract void requestWithBody(HashMap<String, String> map, IRequestListener<YodaResult> listener);

    public abstract void requestResponseBody(String url, String action, IRequestListener<ResponseBody> listener);

    /**
     * Sends map to the server path action ("&lt;page action&gt;/info" or "&lt;page action&gt;/verify")
     * for the verification type opt and the given request code.
     */
    public abstract void requestWithParams(String tag, int opt, String action, String requestCode, String listIndex,
                                           boolean isTalkBackEnable, HashMap<String, String> map,
                                           IRequestListener<YodaResult> listener);

    public abstract void uploadFile(String tag, int opt, String action, String requestCode, String listIndex,
                                    File inputFile, String inputKey, boolean isTalkBackEnable,
                                    HashMap<String, String> map, IRequestListener<YodaResult> listener);

    public abstract void requestWithParamsAsync(String tag, int opt, String action, String requestCode,
                                                String listIndex, boolean isTalkBackEnable,
                                                HashMap<String, String> map, IRequestListener<YodaResult> listener);

    /** An image from url. */
    public void requestBitmap(String url, IRequestListener<BitmapInfo> listener) {
        requestBitmapByUrl(url, listener);
    }

    /**
     * A new captcha image of the verification (the image captcha's info step, type 1, under the
     * page's action); the answer comes on the main thread, where the dialog shows it.
     */
    public void fetchCaptcha(String requestCode, String action, IRequestListener<BitmapInfo> listener) {
        Handler main = new Handler(Looper.getMainLooper());
        requestBitmapInfo("v2/ext_api/" + action + "/info?id=1&requestCode=" + Uri.encode(requestCode), action,
                new IRequestListener<BitmapInfo>() {
                    @Override
                    public void onSuccess(String code, @NonNull BitmapInfo info) {
                        if (info.title == null) {
                            info.title = Utils.getString(R.string.yoda_captcha_title);
                        }
                        main.post(() -> listener.onSuccess(requestCode, info));
                    }

                    @Override
                    public void onError(String code, @NonNull Error error) {
                        main.post(() -> listener.onError(requestCode, error));
                    }
                });
    }

    /** The page data of a verification: which type to show and what the page needs. */
    public void fetchPageData(String requestCode, IRequestListener<YodaResult> listener) {
        HashMap<String, String> map = new HashMap<>();
        map.put("requestCode", requestCode);
        requestWithBody(map, listener);
    }

    /** Checks what the user gave for the verification type against the server. */
    public void verify(String tag, int type, String action, String requestCode, String listIndex,
                       Map<String, String> params, IRequestListener<YodaResult> listener) {
        requestWithParams(tag, type, action + "/verify", requestCode, listIndex, false, new HashMap<>(params), listener);
    }

    /** Asks the server for what a page needs before the check (an SMS code, a voice call); the answer comes on the main thread. */
    public void requestInfo(String tag, int type, String action, String requestCode, String listIndex,
                            Map<String, String> params, IRequestListener<YodaResult> listener) {
        Handler main = new Handler(Looper.getMainLooper());
        requestWithParams(tag, type, action + "/info", requestCode, listIndex, false,
                params == null ? new HashMap<>() : new HashMap<>(params), new IRequestListener<YodaResult>() {
                    @Override
                    public void onSuccess(String code, @NonNull YodaResult result) {
                        main.post(() -> listener.onSuccess(code, result));
                    }

                    @Override
                    public void onError(String code, @NonNull Error error) {
                        main.post(() -> listener.onError(code, error));
                    }
                });
    }
}
