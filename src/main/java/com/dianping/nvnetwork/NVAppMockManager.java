/*
 * Turns on request mocking through a shared interceptor. registerMockUrl stores the url's scheme
 * and authority as the mock host, then sends a GET carrying the union id header on an io thread.
 * On a response it enables mocking for all requests and tells the callback, on the main thread,
 * whether the request succeeded. The other methods pass straight through to the interceptor.
 */
package com.dianping.nvnetwork;

import android.net.Uri;

import com.dianping.nvnetwork.fork.RxForkHttpService;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * app mock管理
 */

public class NVAppMockManager {

    /**
     * volatile is needed for the double-checked locking in getInstance, so that no thread sees a
     * partly built instance.
     */
    private static volatile NVAppMockManager instance = null;

    public static NVAppMockManager getInstance() {
        if (null == instance) {
            synchronized (NVAppMockManager.class) {
                if (null == instance) {
                    instance = new NVAppMockManager();
                }
            }
        }
        return instance;
    }

    public void registerMockUrl(String url, final RegisterCallback callback) {
        Uri uri = Uri.parse(url);
        String hostUrl = uri.getScheme() + "://" + uri.getEncodedAuthority();
        NVNetworkMockInterceptor.getInstance().setMockData(hostUrl);
        Request request = new Request.Builder()
                .url(url)
                .addHeaders("MKUnionId", NVGlobal.unionid())
                .get();

        RxForkHttpService.getInstance(NVGlobal.context())
                .exec(request, 3)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1<Response>() {
                    @Override
                    public void call(Response response) {
                        // Mocking is enabled even when the response reports failure; only the
                        // error path below leaves it unchanged.
                        NVAppMockManager.this.setMockEnabled(true);
                        if (null != callback) {
                            if (response.isSuccess()) {
                                callback.onSuccess();
                            } else {
                                callback.onError(response.error() != null ? response.error().toString() : "error.");
                            }
                        }
                    }

                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // The throwable is printed and passed on only when a callback was given;
                        // without a callback it is dropped.
                        if (null != callback) {
                            throwable.printStackTrace();
                            callback.onError(throwable.getMessage());
                        }
                    }
                });
    }

    public void setMockEnabled(boolean enabled) {
        setMockInterceptor(enabled, true);
    }

    public void setMockInterceptor(boolean enabled, boolean enabledForAll) {
        NVNetworkMockInterceptor.getInstance().applyMockSettings(enabled, enabledForAll);
    }

    public void addMockUrl(String host) {
        NVNetworkMockInterceptor.getInstance().setMockData(host);
    }

    public interface RegisterCallback {
        void onSuccess();

        void onError(String error);
    }

}
