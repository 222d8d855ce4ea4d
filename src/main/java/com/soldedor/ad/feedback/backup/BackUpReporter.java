/*
 * Posts one log string to a backup endpoint in the background. It only logs whether the post
 * worked; nothing is retried or returned to the caller.
 */
package com.soldedor.ad.feedback.backup;

import android.text.TextUtils;

import com.dianping.util.Log;
import com.sankuai.meituan.retrofit2.ResponseBody;

import java.util.HashMap;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class BackUpReporter {
    private static final String TAG = "BackUpReporter";
    private final BackupReportApi api;
    public static final String DEFAULT_URL = "https://log.example/";

    /**
     * A null or empty url falls back to DEFAULT_URL.
     */
    public BackUpReporter(String url) {
        if (!TextUtils.isEmpty(url)) {
            api = new BackupReportApi(url);
        } else {
            api = new BackupReportApi(DEFAULT_URL);
        }
    }

    public BackUpReporter() {
        api = new BackupReportApi(DEFAULT_URL);
    }


    /**
     * Null or empty input is skipped. The request runs on the RxJava io scheduler and both
     * callbacks run on the Android main thread. The headers map is sent empty.
     */
    public void reportLog(String log) {
        if (log == null || log.isEmpty()) {
            Log.info(TAG, "Empty data, skip reporting");
            return;
        }

        Log.debug(TAG, "Reporting data: " + log);

        Map<String, String> headers = new HashMap<>();

        api.uploadLog2(log, headers)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ResponseBody>() {
                    @Override
                    public void call(ResponseBody responseBody) {
                        Log.debug(TAG, "Report successful");
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // On error the log is written to the local log only and is otherwise lost.
                        Log.error(TAG, "Report failed: " + throwable.getMessage(), throwable);
                    }
                });
    }
}
