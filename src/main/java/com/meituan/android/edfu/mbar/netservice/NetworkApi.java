/*
 * Lazy singleton holding the scan service proxy created through ScanNetService. scanImage runs the
 * request on the IO scheduler and delivers its results on the Android main thread.
 */
package com.meituan.android.edfu.mbar.netservice;

import com.meituan.android.edfu.mbar.netservice.bean.BaseResult;
import com.meituan.android.edfu.mbar.netservice.bean.CodeResult;
import com.meituan.android.edfu.mbar.netservice.bean.ImageScanRequest;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class NetworkApi {
    private static volatile NetworkApi instance;
    ScanService scanService;

    /**
     * The proxy is built here, so the first getInstance call also creates and caches the Retrofit
     * instance.
     */
    private NetworkApi() {
        scanService = new ScanNetService().createService(ScanService.class);
    }

    public static NetworkApi getInstance() {
        if (null == instance) {
            synchronized (NetworkApi.class) {
                if (null == instance) {
                    instance = new NetworkApi();
                }
            }
        }
        return instance;
    }

    public Observable<BaseResult<CodeResult>> scanImage(ImageScanRequest msg) {
        return scanService.scanCodeImage(msg)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());

    }
}
