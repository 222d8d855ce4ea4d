/*
 * Builds the one-time work request that runs RequestWorker for an OfflineWork.
 * NetWorkRequestFactory is a lazily created singleton. It adds an x-offline-request header,
 * serializes the RequestConfig to JSON, and packs it with the work and chain ids into input data.
 * It then requires a connected network and copies any retry policy into backoff criteria measured
 * in seconds. Last, it sets the optional extra, a chain tag, a request id built from the chain and
 * work ids, and an enqueue time taken from SntpClock.
 */
package com.sankuai.saas.foundation.offline.framework.worker;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.meituan.android.time.SntpClock;
import com.sankuai.saas.foundation.offline.framework.model.OfflineWork;
import com.sankuai.saas.foundation.offline.framework.model.RequestConfig;
import com.sankuai.saas.foundation.offline.framework.model.RetryPolicy;
import com.sankuai.saas.foundation.offline.framework.util.Helper;
import com.sankuai.saas.foundation.offline.workmanager.BackoffPolicy;
import com.sankuai.saas.foundation.offline.workmanager.Constraints;
import com.sankuai.saas.foundation.offline.workmanager.Data;
import com.sankuai.saas.foundation.offline.workmanager.NetworkType;
import com.sankuai.saas.foundation.offline.workmanager.OneTimeWorkRequest;

import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * 工作请求工厂接口，定义创建WorkRequest的方法
 */
public interface WorkRequestFactory {
    @NonNull
    OneTimeWorkRequest createWorkRequest(@NonNull OfflineWork offlineWork);

    /**
     * 网络请求的WorkRequest创建工厂
     */
    class NetWorkRequestFactory implements WorkRequestFactory {
        private static NetWorkRequestFactory instance;
        private static final Gson gson = new Gson();

        /**
         * The method is synchronized so that two threads calling it for the first time still
         * create only one instance.
         */
        public static synchronized NetWorkRequestFactory getInstance() {
            if (instance == null) {
                instance = new NetWorkRequestFactory();
            }
            return instance;
        }

        private NetWorkRequestFactory() {
            // Private constructor
        }

        /**
         * The header is added to the config's own map in place, so the OfflineWork keeps it
         * afterwards. Null headers get no header. A null config serializes to "null", which doWork
         * parses back to null and fails.
         */
        private static RequestConfig withCommonHeader(OfflineWork offlineWork) {
            RequestConfig requestConfig = offlineWork.getRequestConfig();
            if (requestConfig != null) {
                Map<String, String> headers = requestConfig.getHeaders();
                if (headers != null) {
                    headers.put("x-offline-request", "true");
                }
            }
            return requestConfig;
        }

        @NonNull
        @Override
        public OneTimeWorkRequest createWorkRequest(@NonNull OfflineWork offlineWork) {
            OneTimeWorkRequest.Builder builder = new OneTimeWorkRequest.Builder(RequestWorker.class);

            // 设置输入数据
            Data.Builder dataBuilder = new Data.Builder()
                    .putString(RequestWorker.DATA_KEY_WORK_ID, offlineWork.getWorkId())
                    .putString(RequestWorker.DATA_KEY_CHAIN_ID, offlineWork.getChainId())
                    .putString(RequestWorker.DATA_KEY_REQUEST, gson.toJson(withCommonHeader(offlineWork)));

            // 设置约束条件
            builder.setConstraints(new Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .build());

            // 设置重试策略
            if (offlineWork.getRetryPolicy() != null) {
                RetryPolicy retryPolicy = offlineWork.getRetryPolicy();
                // Any type other than EXPONENTIAL, including null, becomes LINEAR.
                BackoffPolicy backoffPolicy = retryPolicy.getBackoffPolicy() == RetryPolicy.BackoffPolicyType.EXPONENTIAL ?
                        BackoffPolicy.EXPONENTIAL : BackoffPolicy.LINEAR;

                // The delay is taken in seconds, so a backoff delay of 30 means 30 seconds.
                builder.setBackoffCriteria(
                        backoffPolicy,
                        retryPolicy.getBackoffDelay(),
                        retryPolicy.getRetryCount(),
                        TimeUnit.SECONDS
                );
            }

            if (!TextUtils.isEmpty(offlineWork.getExtra())) {
                builder.setExtra(offlineWork.getExtra());
            }
            builder.addTag(Helper.Tag.build(offlineWork.getChainId(), offlineWork.isChainCompleted()));
            builder.setInputData(dataBuilder.build());
            // 设置ID
            builder.setWorkId(Helper.Id.build(offlineWork.getChainId(), offlineWork.getWorkId()));
            // 设置入队时间
            builder.setEnqueuedAt(SntpClock.currentTimeMillis(), TimeUnit.MILLISECONDS);

            return builder.build();
        }
    }
}
