/*
 * Runs one queued HTTP request or file upload described by a JSON RequestConfig, and maps the
 * reply to success, retry or failure. doWork reads the work id, chain id and config from input
 * data. It then fills ${workId.path} placeholders in the params and URL from responses stored in
 * the same input data, and sends the request through ApiService, blocking until it finishes. A
 * reply counts as success only when its JSON "code" is 0, and its raw text is then output under
 * this work's own id. Only code 30000, which NETWORK_FAILURE carries, leads to a retry, and only
 * while the attempt count allows.
 */
package com.sankuai.saas.foundation.offline.framework.worker;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sankuai.saas.foundation.network.ApiService;
import com.sankuai.saas.foundation.network.model.ResponseBody;
import com.sankuai.saas.foundation.offline.framework.model.RequestConfig;
import com.sankuai.saas.foundation.offline.workmanager.Data;
import com.sankuai.saas.foundation.offline.workmanager.Logger;
import com.sankuai.saas.foundation.offline.workmanager.Worker;
import com.sankuai.saas.foundation.offline.workmanager.WorkerParameters;
import com.sankuai.saas.framework.BundlePlatform;
import com.sankuai.saas.framework.utils.Preconditions;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestWorker extends Worker {
    /**
     * These keys are written by NetWorkRequestFactory.createWorkRequest and read in doWork, so
     * both sides must change together.
     */
    public static final String DATA_KEY_WORK_ID = "key_work_id";
    public static final String DATA_KEY_CHAIN_ID = "key_chain_id";
    public static final String DATA_KEY_REQUEST = "key_request_config";

    private static final String TAG = "RequestWorker";

    /**
     * The same Gson parses the config and the dependency responses. Dependency responses are read
     * as Map<String, Object>, so every JSON number arrives as a Double.
     */
    private final Gson gson = new Gson();

    private Logger mLogger = Logger.get();

    public RequestWorker(@NonNull Context context, @NonNull WorkerParameters workerParams) {
        super(context, workerParams);
    }

    @NonNull
    @Override
    public Result doWork() {
        // 1. 获取输入参数
        String workId = getInputData().getString(DATA_KEY_WORK_ID);
        String chainId = getInputData().getString(DATA_KEY_CHAIN_ID);
        String requestConfigJson = getInputData().getString(DATA_KEY_REQUEST);
        int retryCount = getBackOffRetryCount();

        // 2. 执行具体的请求逻辑
        mLogger.debug(TAG, "开始执行： " + chainId + "_" + workId + ":次数 " + getRunAttemptCount());
        // 验证重试次数
        if (getRunAttemptCount() > retryCount) {
            mLogger.debug(TAG, "超过最大重试次数，直接失败：" + getRunAttemptCount());
            return Result.failure();
        }

        try {
            // 解析请求参数
            RequestConfig requestConfig = gson.fromJson(requestConfigJson, RequestConfig.class);
            if (requestConfig == null) {
                return Result.failure();
            }
            // 处理参数引用和网络请求
            processParamDependencies(requestConfig);
            NetworkResult result = executeNetworkRequest(requestConfig);

            // Only an explicit code 0 succeeds. A reply with no code gives -1, and unparsable
            // replies give NETWORK_FAILURE.
            boolean isNetworkSuccess = (result.code == 0);
            if (!isNetworkSuccess) {
                // With retryCount 3, attempt 2 checks 3 <= 3 and retries on code 30000. Attempt 3
                // checks 4 > 3 and falls through to failure. Any other code fails at once.
                if (getRunAttemptCount() + 1 <= retryCount) {
                    // 仅网络异常时重试
                    if (result.code == 30000) {
                        return Result.retry();
                    }
                }
                // 构建返回数据，使用builder模式
                return Result.failure(new Data.Builder().putString("failed_response", result.response).build());
            }

            // 3. 返回成功结果
            return Result.success(new Data.Builder().putString(workId, result.response).build());
        } catch (Exception e) {
            mLogger.error(TAG, "Error executing request", e);
            return Result.failure();
        }
    }


    /**
     * 处理参数中的依赖引用, 支持任意类型参数
     */
    private void processParamDependencies(RequestConfig requestConfig) {
        if (requestConfig == null || requestConfig.getParams() == null) {
            return;
        }

        Map<String, Object> params = requestConfig.getParams();
        // Results go into a new map that replaces the params whole, so entries are not changed
        // while the original map is iterated.
        Map<String, Object> processedParams = new HashMap<>();

        for (Map.Entry<String, Object> entry : params.entrySet()) {
            processedParams.put(entry.getKey(), processDependencyValue(entry.getValue()));
        }

        // 更新处理后的参数
        requestConfig.setParams(processedParams);

        // 处理URL中可能的依赖
        if (requestConfig.getUrl() != null && requestConfig.getUrl().contains("${")) {
            requestConfig.setUrl((String) processDependencyValue(requestConfig.getUrl()));
        }
    }

    /**
     * 处理各种类型的值中的依赖引用
     */
    @SuppressWarnings("unchecked")
    private Object processDependencyValue(Object value) {
        // The value is walked recursively through lists and maps. Nulls and non-string leaves pass
        // through unchanged.
        if (value == null) {
            return null;
        }

        // 处理字符串类型
        if (value instanceof String) {
            return processDependencyString((String) value);
        }

        // 处理List类型
        if (value instanceof List) {
            List<Object> originalList = (List<Object>) value;
            List<Object> processedList = new ArrayList<>();
            for (Object item : originalList) {
                processedList.add(processDependencyValue(item));
            }
            return processedList;
        }

        // 处理Map类型（递归处理）
        if (value instanceof Map) {
            Map<Object, Object> originalMap = (Map<Object, Object>) value;
            Map<String, Object> processedMap = new HashMap<>();
            for (Map.Entry<Object, Object> entry : originalMap.entrySet()) {
                // Map keys are turned into strings with toString, so every processed map is keyed
                // by String.
                String key = entry.getKey().toString();
                processedMap.put(key, processDependencyValue(entry.getValue()));
            }
            return processedMap;
        }

        // 其他类型直接返回
        return value;
    }

    /**
     * 处理字符串中的依赖引用
     */
    private Object processDependencyString(String input) {
        if (input == null || !input.contains("${")) {
            return input;
        }

        // The pattern captures the text between "${" and the first "}", so "${w1.data.id}"
        // captures "w1.data.id".
        String pattern = "\\$\\{([^}]+)\\}";
        Pattern regex = Pattern.compile(pattern);
        Matcher matcher = regex.matcher(input);

        // 处理字符串中的多个占位符，如"prefix ${input1.name} suffix"，替换为字符串
        StringBuffer result = new StringBuffer();
        boolean found = false;

        while (matcher.find()) {
            found = true;
            String placeholder = matcher.group(1);
            Object value = resolveDependencyPlaceholder(placeholder);

            if (value == null) {
                // An unresolved placeholder is written back as it was. The "$" is escaped because
                // appendReplacement reads "$" as a group reference.
                matcher.appendReplacement(result, "\\${" + placeholder + "}");
            } else {
                // 如果字符串整体是一个占位符，如"${input1.list}"，返回原始类型，否则替换为字符串值
                if (input.equals("${" + placeholder + "}")) {
                    return value;
                }

                // Whole-number Doubles are written without a decimal part: 42.0 becomes "42", and
                // 1e20 becomes "100000000000000000000" instead of "1.0E20". Fractions such as 2.5,
                // and NaN, go through String.valueOf.
                String replacement = value instanceof Double && !((Double) value).isInfinite()
                        && (Double) value == Math.rint((Double) value)
                        ? new BigDecimal((Double) value).toPlainString() : String.valueOf(value);
                matcher.appendReplacement(result, Matcher.quoteReplacement(replacement));
            }
        }

        // Input with "${" but no closing brace, such as "cost ${", has no match and is returned
        // unchanged.
        if (!found) {
            return input;
        }

        matcher.appendTail(result);
        return result.toString();
    }

    /**
     * 解析依赖占位符，返回对应的值，保持原始数据类型
     */
    private Object resolveDependencyPlaceholder(String placeholder) {
        // "w1.data.id" reads the input-data entry "w1", then its key "data", then "id". A single
        // part such as "w1" is rejected, and its placeholder stays literal.
        String[] parts = placeholder.split("\\.");
        if (parts.length < 2) {
            mLogger.warning(TAG, "Invalid placeholder format: " + placeholder);
            return null;
        }

        String workId = parts[0];
        try {
            // 获取依赖Worker的响应数据
            String responseData = getInputData().getString(workId);
            if (TextUtils.isEmpty(responseData)) {
                mLogger.warning(TAG, "No response data found for dependency: " + workId);
                return null;
            }

            // 解析JSON响应数据
            Object current = gson.fromJson(responseData, new TypeToken<Map<String, Object>>() {
            }.getType());

            // 按路径层级查找值
            for (int i = 1; i < parts.length; i++) {
                String part = parts[i];
                // Reaching a non-map before the path ends, such as a list or a number, gives null.
                // List elements cannot be addressed by path.
                if (current instanceof Map) {
                    @SuppressWarnings("unchecked")
                    Map<String, Object> map = (Map<String, Object>) current;
                    current = map.get(part);
                } else {
                    mLogger.warning(TAG, "Invalid path: " + placeholder);
                    return null;
                }
            }

            // A missing key and a JSON null both give null, which leaves the placeholder text in
            // place.
            if (current == null) {
                mLogger.warning(TAG, "Path not found: " + placeholder);
                return null;
            }

            return current;
        } catch (Exception e) {
            mLogger.error(TAG, "Error resolving dependency: " + placeholder, e);
            return null;
        }
    }

    /**
     * 内部类，存储网络请求结果
     */
    private static class NetworkResult {
        /**
         * This one shared instance is returned for every transport, parse or empty-stream failure.
         * doWork compares its code, 30000, and never reads the code inside its response text.
         */
        public static final NetworkResult NETWORK_FAILURE = new NetworkResult(30000, "{ \"code\": 30001, \"message\":\"网络异常\"}");
        public final int code;
        public final String response;

        public NetworkResult(int code, String response) {
            this.code = code;
            this.response = response;
        }
    }

    /**
     * 执行网络请求，普通请求和文件上传请求
     */
    private NetworkResult executeNetworkRequest(RequestConfig requestConfig) {
        try {
            RequestConfig.FileInfo fileInfo = requestConfig.getFile();
            if (fileInfo != null) {
                Uri fileUrl = Uri.parse(fileInfo.getFileUrl());
                String fullPath = fileUrl != null ? fileUrl.getPath() : "";
                Preconditions.requireNonEmptyWithMessage(fullPath, "the fileUrl must be not null");

                // The filter drops results that have no body, so an upload that never produces one
                // ends in firstOrDefault's NETWORK_FAILURE. toBlocking blocks the worker thread
                // until the first item arrives or the stream completes.
                return BundlePlatform.getService(ApiService.class)
                        .uploadFile(
                                requestConfig.getUrl(),
                                requestConfig.getHeaders(),
                                new File(fullPath),
                                fileInfo.getContentType(),
                                fileInfo.getName()
                        )
                        .filter(uploadResult -> uploadResult.responseBody != null)
                        .map(uploadResult -> {
                            if (uploadResult != null && uploadResult.responseBody != null) {
                                ResponseBody responseBody = uploadResult.responseBody;
                                try {
                                    String response = responseBody.string();
                                    JSONObject jsonObject = new JSONObject(response);
                                    // A "code" that is not an integer makes getInt throw a
                                    // JSONException, which takes the same path as unparsable text.
                                    int code = jsonObject.has("code") ? jsonObject.getInt("code") : -1;
                                    return new NetworkResult(code, response);
                                } catch (JSONException e) {
                                    mLogger.error(TAG, "Network file response json parse failed");
                                }
                            }
                            return NetworkResult.NETWORK_FAILURE;
                        })
                        .onErrorReturn(e -> {
                            mLogger.error(TAG, "Network file request failed or invalid response", e);
                            return NetworkResult.NETWORK_FAILURE;
                        })
                        .toBlocking()
                        .firstOrDefault(NetworkResult.NETWORK_FAILURE);
            } else {
                // 发送网络请求
                return BundlePlatform.getService(ApiService.class)
                        .sendRequest(requestConfig.getUrl(), requestConfig.getMethod(), requestConfig.getHeaders(), requestConfig.getParams())
                        .map(response -> {
                            // An empty reply is treated like an unparsable one and becomes
                            // NETWORK_FAILURE.
                            if (!TextUtils.isEmpty(response)) {
                                try {
                                    // 解析 response 中的 code
                                    JSONObject jsonObject = new JSONObject(response);
                                    int code = jsonObject.has("code") ? jsonObject.getInt("code") : -1;
                                    return new NetworkResult(code, response);
                                } catch (JSONException e) {
                                    mLogger.error(TAG, "Network response json parse failed");
                                }
                            } else {
                                mLogger.error(TAG, "Network response is invalid");
                            }
                            return NetworkResult.NETWORK_FAILURE;
                        }).onErrorReturn(e -> {
                            mLogger.error(TAG, "Network request failed or invalid response", e);
                            return NetworkResult.NETWORK_FAILURE;
                        }).toBlocking()
                        .firstOrDefault(NetworkResult.NETWORK_FAILURE);
            }
        } catch (Exception e) {
            // Anything thrown while setting up either request, such as a bad file URL, ends here
            // as NETWORK_FAILURE, so doWork may retry it.
            mLogger.error(TAG, "Exception during network request execution", e);
        }
        return NetworkResult.NETWORK_FAILURE;
    }

}
