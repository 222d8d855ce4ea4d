/*
 * Translates between the React Native bridge and the offline model. convertWorkInfoList turns
 * stored WorkSpec rows into a bridge array holding chainId, workId, a State code, an optional
 * failed response and extra. parse builds an OfflineWork from a SafeReadableMap and hands nested
 * request config, dependencies and retry policy to private parsers. Optional sections are parsed
 * only when their key is present, so absent ones stay null on the OfflineWork.
 */
package com.sankuai.saas.foundation.offline.framework.util;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.ReadableMapKeySetIterator;
import com.facebook.react.bridge.WritableNativeArray;
import com.facebook.react.bridge.WritableNativeMap;
import com.sankuai.saas.common.util.collection.CollectionUtils;
import com.sankuai.saas.foundation.mrn.util.SafeReadableMap;
import com.sankuai.saas.foundation.offline.framework.model.Dependency;
import com.sankuai.saas.foundation.offline.framework.model.OfflineWork;
import com.sankuai.saas.foundation.offline.framework.model.RequestConfig;
import com.sankuai.saas.foundation.offline.framework.model.RetryPolicy;
import com.sankuai.saas.foundation.offline.framework.model.State;
import com.sankuai.saas.foundation.offline.workmanager.impl.model.WorkSpec;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Converter {

    /**
     * Splits each WorkSpec id with Helper.Id, so an id like "c1#w1" yields chainId "c1" and workId
     * "w1"; a null or empty list gives an empty array, never null.
     */
    public static WritableNativeArray convertWorkInfoList(List<WorkSpec> workInfoPojos) {

        WritableNativeArray nativeArray = new WritableNativeArray();

        if (CollectionUtils.isEmpty(workInfoPojos)) {
            return nativeArray;
        }


        for (WorkSpec workSpec : workInfoPojos) {

            WritableNativeMap nativeMap = new WritableNativeMap();

            nativeMap.putString("chainId", Helper.Id.chainId(workSpec.id));

            nativeMap.putString("workId", Helper.Id.workId(workSpec.id));

            int state;

            // Collapses the work status into three states: enqueued, running and blocked all
            // report RUNNING, cancelled counts as FAILED just like a failure, and anything else
            // falls to UNKNOWN.
            switch (workSpec.state) {
                case ENQUEUED:
                case RUNNING:
                case BLOCKED:
                    state = State.RUNNING;
                    break;
                case SUCCEEDED:
                    state = State.SUCCESS;
                    break;
                case FAILED:
                case CANCELLED:
                    state = State.FAILED;
                    break;
                default:
                    state = State.UNKNOWN;
                    break;
            }

            nativeMap.putInt("state", state);

            // A failed response is attached only for FAILED states that have output, and only when
            // the string stored under KEY_FAILED_RESPONSE is non-empty; otherwise the key is
            // absent from the map.
            if (state == State.FAILED && workSpec.output != null) {

                String responseJson = workSpec.output.getString(Constants.KEY_FAILED_RESPONSE);

                if (!TextUtils.isEmpty(responseJson)) {
                    nativeMap.putString("failedResponse", responseJson);
                }
            }

            nativeMap.putString("extra", workSpec.extra);
            nativeArray.pushMap(nativeMap);
        }

        return nativeArray;
    }

    /**
     * 解析外部传入的任务参数
     */
    @NonNull
    public static OfflineWork parse(SafeReadableMap params) {

        if (params == null) {
            throw new IllegalArgumentException("params cannot be null");
        }

        OfflineWork offlineWork = new OfflineWork();
        offlineWork.setChainId(params.getString("chainId"));
        offlineWork.setWorkId(params.getString("workId"));
        offlineWork.setChainCompleted(params.getBoolean("chainCompleted"));
        offlineWork.setExtra(params.getString("extra"));

        // hasKey is checked first, and a null map under the key leaves defaultResponse unset,
        // which makes isValid return false.
        if (params.hasKey("defaultResponse") && params.getMap("defaultResponse") != null) {
            offlineWork.setDefaultResponse(params.getMap("defaultResponse").toHashMap());
        }

        // A missing requestConfig key leaves it null and isValid false, but if getSafeMap returns
        // null for a present key, parseRequestConfig throws IllegalArgumentException.
        if (params.hasKey("requestConfig")) {
            offlineWork.setRequestConfig(parseRequestConfig(params.getSafeMap("requestConfig")));
        }

        // Dependencies and retry policy are also set only when their key is present; otherwise
        // their getters return null, not an empty list.
        if (params.hasKey("dependencies")) {
            offlineWork.setDependencies(parseDependencies(params.getArray("dependencies")));
        }

        if (params.hasKey("retryPolicy")) {
            offlineWork.setRetryPolicy(parseRetryPolicy(params.getSafeMap("retryPolicy")));
        }

        return offlineWork;
    }

    /**
     * Reads each element's workId and force; a null array gives an immutable empty list, so
     * callers must not add to the result.
     */
    @NonNull
    private static List<Dependency> parseDependencies(ReadableArray dependenciesArray) {

        if (dependenciesArray == null) {
            return Collections.emptyList();
        }

        List<Dependency> dependencies = new ArrayList<>();

        for (int i = 0; i < dependenciesArray.size(); i++) {
            ReadableMap readableMap = dependenciesArray.getMap(i);
            Dependency dependency = new Dependency();
            dependency.setWorkId(readableMap.getString("workId"));
            dependency.setForce(readableMap.getBoolean("force"));
            dependencies.add(dependency);
        }

        return dependencies;
    }

    @NonNull
    private static RequestConfig parseRequestConfig(SafeReadableMap configMap) {

        if (configMap == null) {
            throw new IllegalArgumentException("requestConfig cannot be null");
        }

        RequestConfig requestConfig = new RequestConfig();
        requestConfig.setUrl(configMap.getString("url"));

        // The method defaults to POST when its key is absent; url is read as given, with no check.
        if (configMap.hasKey("method")) {
            requestConfig.setMethod(configMap.getString("method"));
        } else {
            requestConfig.setMethod("POST");
        }

        // Headers are copied key by key as strings into a new HashMap; a null headers map leaves
        // headers unset.
        if (configMap.hasKey("headers")) {

            SafeReadableMap headersMap = configMap.getSafeMap("headers");

            if (headersMap != null) {

                Map<String, String> headers = new HashMap<>();
                ReadableMapKeySetIterator iterator = headersMap.keySetIterator();

                while (iterator.hasNextKey()) {
                    String key = iterator.nextKey();
                    headers.put(key, headersMap.getString(key));
                }

                requestConfig.setHeaders(headers);
            }
        }

        if (configMap.hasKey("params")) {
            SafeReadableMap paramsMap = configMap.getSafeMap("params");

            if (paramsMap != null) {
                requestConfig.setParams(paramsMap.toHashMap());
            }
        }

        // File details are taken as four string fields; a null file map leaves file unset.
        if (configMap.hasKey("file")) {
            SafeReadableMap fileMap = configMap.getSafeMap("file");

            if (fileMap != null) {
                RequestConfig.FileInfo file = new RequestConfig.FileInfo();
                file.setFileUrl(fileMap.getString("fileUrl"));
                file.setName(fileMap.getString("name"));
                file.setFileName(fileMap.getString("fileName"));
                file.setContentType(fileMap.getString("contentType"));
                requestConfig.setFile(file);
            }
        }

        return requestConfig;
    }

    @Nullable
    private static RetryPolicy parseRetryPolicy(SafeReadableMap policyMap) {

        // Returns null for a null map; a backoffPolicy other than EXPONENTIAL or LINEAR leaves the
        // type null, and backoffDelay falls back to 30 when absent.
        RetryPolicy retryPolicy = null;

        if (policyMap != null) {

            retryPolicy = new RetryPolicy();

            retryPolicy.setRetryCount(policyMap.getInt("retryCount"));

            String backoffPolicyType = policyMap.getString("backoffPolicy");

            if ("EXPONENTIAL".equals(backoffPolicyType)) {
                retryPolicy.setBackoffPolicy(RetryPolicy.BackoffPolicyType.EXPONENTIAL);
            } else if ("LINEAR".equals(backoffPolicyType)) {
                retryPolicy.setBackoffPolicy(RetryPolicy.BackoffPolicyType.LINEAR);
            }

            retryPolicy.setBackoffDelay(policyMap.getInt("backoffDelay", 30));
        }

        return retryPolicy;
    }
}
