/*
 * Static helpers for network sync tasks, of two kinds. The first builds Request objects from
 * NetSyncTask data: one task maps to its own request, while a list of tasks becomes one batch POST
 * body sent to the fixed sync URL. The second reports log events through CodeLogger under the
 * "sync" scene. Local logs use level 0, tracking uses level 1 and uploaded logs use level 2. The
 * class keeps no state, so calls may come in any order.
 */
package com.sankuai.saas.foundation.weaknet.utils;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.common.collect.Collections2;
import com.sankuai.saas.common.util.collection.CollectionUtils;
import com.sankuai.saas.common.util.log.CodeLogger;
import com.sankuai.saas.common.util.log.SaLogger;
import com.sankuai.saas.foundation.account.AccountService;
import com.sankuai.saas.foundation.log.IMessage;
import com.sankuai.saas.foundation.network.exception.ResponseError;
import com.sankuai.saas.foundation.network.model.Request;
import com.sankuai.saas.foundation.weaknet.module.NetSyncTask;
import com.sankuai.saas.framework.BundlePlatform;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @description 同步工作工具
 */
public class NetSyncUtils {

    private static final String TAG_SCENE = "sync";
    private static final String TAG_MODULE = "NetSync";

    /**
     * 将NetSynTask转换成请求携带对象Request；
     * 在这里，所有任务的操作信息将序列化为列表传输到服务端
     *
     * @param task 工作信息
     */
    public static Request convertToBatchRequest(final NetSyncTask task) {
        // Delegates to the list overload, so the result is a batch request whose operationList has
        // at most one entry, sent to the fixed sync URL rather than task.path.
        return convertToBatchRequest(Collections.singletonList(task));
    }

    /**
     * 将NetSynTask转换成请求携带对象Request
     *
     * @param task 工作信息
     */
    public static Request convertToRequest(final NetSyncTask task) {
        if (task == null) {
            return null;
        }

        // Copies the params into a fresh map, so the request does not share the task's map
        // instance.
        Map<String, Object> parameter = new HashMap<>(task.params);

        return new Request.Builder()
                .setHeader(task.header)
                .setMethod(task.method)
                .setParams(parameter)
                .setUrl(task.path)
                .build();
    }

    public static int getResponseCode(final String response) {
        try {
            // With fastjson, getIntValue returns 0 when "code" is absent, so 0 can mean a missing
            // code as well as a real 0.
            return JSON.parseObject(response).getIntValue("code");
        } catch (Exception e) {
            // Any exception, including a response that fails to parse, is logged and falls through
            // to -1.
            SaLogger.errorWithThrowable("NetSyncUtils","getResponseCode exception",e);
        }
        return -1;
    }

    public static boolean isNetworkError(Throwable throwable) {
        // Only a ResponseError carrying code -3 counts. Any other Throwable type or code, and
        // null, gives false.
        return throwable instanceof ResponseError && ((ResponseError) throwable).getCode() == -3;
    }

    public static void localLog(final String module, final String event) {
        // Passing empty message and title makes the four-argument overload build the default title
        // "【NetSync】 sync-<module>-<event>".
        localLog(module, event, "", "");
    }

    public static void track(final String module, final String event,float value) {
        CodeLogger.obtainMessage()
                .setEvent(event)
                .setScene(TAG_SCENE)
                .setModule(module)
                .setEvent(event)
                .setType(0)
                .setReportValue(value)
                .setLevel(1)
                .report();
    }


    /**
     * 上传同步相关日志
     *
     * @param module    模块
     * @param event     事件
     * @param type      事件类型
     * @param throwable 异常信息
     */
    public static void uploadLog(String module, String event, int type, Throwable throwable) {
        CodeLogger.obtainMessage()
                .setEvent(event)
                .setScene(TAG_SCENE)
                .setModule(module)
                .setType(type)
                .setLevel(2)
                .setThrowable(throwable)
                .report();
    }

    /**
     * 将NetSynTask转换成请求携带对象Request；
     * 在这里，所有任务的操作信息将序列化为列表传输到服务端
     *
     * @param tasks 工作信息列表
     */
    public static Request convertToBatchRequest(final List<NetSyncTask> tasks) {
        if (CollectionUtils.isEmpty(tasks)) {
            return null;
        }

        // The last task in the list supplies the header and method for the whole batch.
        final NetSyncTask netSyncTask = tasks.get(tasks.size() - 1);
        final Map<String, Object>  paramMap = new HashMap<>();
        final List<Map<String, Object>> operationList = new ArrayList<>();
        for (NetSyncTask task : tasks) {
            Map<String, Object> operationContent = task.params;
            // Tasks with null or empty params are skipped, yet the request is still built. A list
            // in which every task is empty therefore yields an empty operationList, not null.
            if (operationContent != null && operationContent.size() != 0) {
                JSONObject jsonObject = new JSONObject(operationContent);
                Map<String, Object> map = new HashMap<>();
                // Each operation's params are sent as a JSON string under operationContent, not as
                // a nested object. Every kept task must have a non-null sync.
                map.put("operationContent", jsonObject.toString());
                map.put("opType", task.sync.opType);
                map.put("opUuid", task.sync.uuid);
                // For example, with tasks A, B and C where B has empty params, operationList holds
                // entries for A and C, in that order, and the header and method come from C.
                map.put("operateTime",task.operateTime);
                operationList.add(map);
            }
        }

        paramMap.put("operationList", operationList);


        final AccountService accountService = BundlePlatform.getService(AccountService.class);
        // The last task's own header map is modified in place: the account's common params are
        // merged into it, and keys present in both take the account's value. When that header is
        // null, the request carries a null header and no common params.
        final Map<String, String> commonHeader = netSyncTask.header;
        if (commonHeader != null) {
            commonHeader.putAll(accountService.getCommonRequestParams());
        }

        return new Request.Builder()
                .setHeader(commonHeader)
                .setMethod(netSyncTask.method)
                .setParams(paramMap)
                .setUrl(Constants.HOST + Constants.SYNC_PATH)
                .build();
    }

    public static void localLog(final String module, final String event, String message, String title) {
        if (!TextUtils.isEmpty(title)) {
            // The title rules: a non-empty title gets the "【NetSync】 " prefix. An empty title with
            // an empty message gets the default sync-module-event title. An empty title with a
            // non-empty message is left as passed.
            title = "【" + TAG_MODULE + "】 " + title;
        } else if (TextUtils.isEmpty(message)) {
            title = "【" + TAG_MODULE + "】 sync-" + module + "-" + event;
        }
        final IMessage iMessage = CodeLogger.obtainMessage()
                .setTitle(title)
                .setEvent(event)
                .setScene(TAG_SCENE)
                .setModule(module)
                .setType(0)
                .setLevel(0);
        // The "message" value is attached only when there is text, so empty messages add no key.
        if (!TextUtils.isEmpty(message)) {
            iMessage.putValue("message", message);
        }
        iMessage
                .report();
    }

    public static void uploadLog(String module, String event, int type, @NonNull final NetSyncTask task, Throwable throwable) {
        uploadLog(module, event, type, Collections.singletonList(task), throwable);
    }

    public static void uploadLog(String module, String event, int type, @NonNull final List<NetSyncTask> task, Throwable throwable) {
        CodeLogger.obtainMessage()
                .setEvent(event)
                .setScene(TAG_SCENE)
                .setModule(module)
                .setType(type)
                .setLevel(2)
                .putValue("batchSize", task.size())
                .putValue("list", Collections2.transform(task, netSyncTask -> {
                    final HashMap<String, Object> singleTask = new HashMap<>();
                    // Null entries become empty maps instead of failing. Non-null entries must
                    // have a non-null sync for opType.
                    if (netSyncTask == null) {
                        return singleTask;
                    }

                    singleTask.put("retried", netSyncTask.retied);
                    singleTask.put("path", netSyncTask.path);
                    singleTask.put("params", netSyncTask.params);
                    singleTask.put("opType",netSyncTask.sync.opType);
                    return singleTask;
                }))
                .report();
    }

    public static void localLog(String module, String event, @NonNull final NetSyncTask task) {
        localLog(module, event, Collections.singletonList(task));
    }

    public static void localLog(String module, String event, @NonNull final List<NetSyncTask> task) {
        CodeLogger.obtainMessage()
                .setEvent(event)
                .setScene(TAG_SCENE)
                .setModule(module)
                .setType(0)
                .setLevel(0)
                .putValue("batchSize", task.size())
                .putValue("list", Collections2.transform(task, netSyncTask -> {
                    // Unlike the upload variant, there is no null check here, so every element and
                    // its sync must be non-null when the view is iterated.
                    final HashMap<String, Object> singleTask = new HashMap<>();
                    singleTask.put("retried", netSyncTask.retied);
                    singleTask.put("path", netSyncTask.path);
                    singleTask.put("params", netSyncTask.params);
                    singleTask.put("opType",netSyncTask.sync.opType);
                    return singleTask;
                }))
                .report();
    }
}
