/*
 * Uploads a string payload to a log endpoint chosen by environment, asynchronously and without
 * waiting for the result. The environment is a static field shared by all instances: the
 * constructor sets it and then reads it once to fix this instance's base URL, so a later setEnv
 * only affects reporters built afterward. Each report gets a fresh random post id and logs success
 * or failure on the main thread.
 */
package com.soldedor.ad.feedback.mock;

import com.dianping.util.Log;
import com.sankuai.meituan.retrofit2.ResponseBody;

import java.util.HashMap;
import java.util.UUID;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class MockReporter {
    private static final String logTag = "MockReporter";
    /**
     * Shared across instances and overwritten by every constructor call.
     */
    private static Env env = Env.ST;
    private static final String testUrl = "https://adlog-test.example";
    private static final String stUrl = "https://adlog-st.example";
    private static final String prodUrl = "https://adlog.example";
    private static final String devUrl = "http://203.0.113.10:8080";

    private final MockReportApi reportApi;

    public MockReporter(Env env) {
        this.setEnv(env);
        this.reportApi = new MockReportApi(currentBaseUrl());
    }

    public void reportData(MockRequestData requestData, int dataCount) {
        // A null request or an empty data string is logged and dropped, so nothing is sent.
        if (requestData == null || requestData.data.isEmpty()) {
            Log.info(logTag, "Empty data, skip reporting");
        } else {
            Log.debug(logTag, "Reporting data: " + requestData.data);
            HashMap<String, String> headers = new HashMap<>();
            // A new UUID per call, so two reports of the same data carry different post ids.
            String postId = UUID.randomUUID().toString();
            // Network work runs on the IO scheduler and callbacks come back on the Android main
            // thread; the error action is needed because RxJava 1 throws
            // OnErrorNotImplementedException when an error reaches a subscriber that has none.
            reportApi.sendLog(requestData, dataCount, postId, headers)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<ResponseBody>() {

                        @Override
                        public void call(com.sankuai.meituan.retrofit2.ResponseBody responseBody) {
                            Log.debug(logTag, "Report successful");
                        }
                    }, new Action1<Throwable>() {

                        @Override
                        public void call(Throwable throwable) {
                            Log.error(logTag, "Report failed: " + throwable.getMessage(), throwable);
                        }
                    });
        }
    }

    private static String currentBaseUrl() {
        // A null env throws NullPointerException at this switch; TEST shares the default branch.
        switch (env) {
            case TEST:
            default:
                return testUrl;
            case ST:
                return stUrl;
            case PROD:
                return prodUrl;
            case DEV:
                return devUrl;
        }
    }

    /**
     * Changes the static env for all instances but does not rebuild the reportApi of an existing
     * reporter.
     */
    public void setEnv(Env env) {
        MockReporter.env = env;
    }

    public enum Env {
        TEST, ST, PROD, DEV
    }
}
