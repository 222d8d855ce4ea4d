/*
 * Receives Robust's lifecycle callbacks and turns each into a local log line plus a reported
 * record. Every callback builds a map from its arguments and the apk hash read through
 * ApkHashUtils, then routes it by kind: applied patches go to the applyPatch module at level 2 and
 * type 0, exceptions go to the same module at level 2 and type 1 with the throwable attached, and
 * fetch, patch-list and free-form log events go to their own modules at level 0. Patches are
 * flattened into JSON objects so the records carry plain fields.
 */
package com.sankuai.saas.foundation.robust.internal;

import androidx.annotation.Nullable;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.meituan.robust.Patch;
import com.sankuai.saas.foundation.appevent.util.ApkHashUtils;
import com.meituan.robust.RobustCallBack;
import com.sankuai.saas.common.util.SaContext;
import com.sankuai.saas.common.util.collection.CollectionUtils;
import com.sankuai.saas.common.util.log.CodeLogger;
import com.sankuai.saas.common.util.log.SaLogger;
import com.sankuai.saas.foundation.log.IMessage;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.functions.Actions;

final class RobustCallBackImpl implements RobustCallBack {

    /**
     * One scene groups every Robust record, while the module names below tell which callback
     * produced a record.
     */
    private static final String LOG_SCENE = "robust";
    private static final String LOG_MODULE_APPLY_PATCH = "applyPatch";
    private static final String LOG_MODULE_FETCH_PATCH = "fetchPatch";
    private static final String LOG_MODULE_REQUEST = "requestPatchList";
    private static final String LOG_MODULE_NOTIFY = "notify";

    @Override
    public void onPatchApplied(boolean isSuccess, Patch patch) {
        SaLogger.info(LOG_SCENE, "applyPatch-->result[" + isSuccess + "], patch[" + patch + "]");
        Map<String, Object> record = new HashMap<>();
        record.put("result", isSuccess);
        // convertPatchJObj turns a null patch into an empty JSON object, so the patch key always
        // has a non-null value.
        record.put("patch", convertPatchJObj(patch));
        record.put("apkHash", ApkHashUtils.readRobustApkHash(SaContext.getContext()));
        // This path is taken for failed and successful applications alike; only the result field
        // in the record tells them apart.
        reportApplyPatchSuccess(record);
    }

    @Override
    public void onPatchFetched(boolean isSuccess, boolean isNet, Patch patch) {
        SaLogger.info(LOG_SCENE, "fetchPatch-->result[" + isSuccess + "], isNet[" + isNet + "], patch[" + patch + "]");
        Map<String, Object> record = new HashMap<>();
        record.put("result", isSuccess);
        record.put("isNet", isNet);
        record.put("patch", convertPatchJObj(patch));
        record.put("apkHash", ApkHashUtils.readRobustApkHash(SaContext.getContext()));
        recordDebugLog(LOG_MODULE_FETCH_PATCH, record);
    }

    @Override
    public void onPatchListFetched(boolean result, boolean isNet, List<Patch> patches) {
        SaLogger.info(LOG_SCENE, "fetchPatchList-->result[" + result + "], isNet[" + isNet + "], patches " + CollectionUtils.emptyIfNull(patches));
        Map<String, Object> record = new HashMap<>();
        record.put("result", result);
        record.put("isNet", isNet);
        record.put("patches", convertPatchJArr(patches));
        record.put("apkHash", ApkHashUtils.readRobustApkHash(SaContext.getContext()));
        recordDebugLog(LOG_MODULE_REQUEST, record);
    }

    @Override
    public void exceptionNotify(Throwable throwable, String errorPosition) {
        // errorPosition serves as the log message here and is also stored under "where" in the
        // reported record.
        SaLogger.errorWithThrowable(LOG_SCENE, errorPosition, throwable);
        Map<String, Object> record = new HashMap<>();
        record.put("where", errorPosition);
        record.put("apkHash", ApkHashUtils.readRobustApkHash(SaContext.getContext()));
        // Errors share the applyPatch module with onPatchApplied and differ from it by type 1 and
        // the attached throwable.
        reportApplyPatchError(throwable, record);
    }

    @Override
    public void logNotify(String log, String where) {
        SaLogger.info(LOG_SCENE, log + "--" + where);
        Map<String, Object> record = new HashMap<>();
        record.put("where", where);
        record.put("log", log);
        record.put("apkHash", ApkHashUtils.readRobustApkHash(SaContext.getContext()));
        recordDebugLog(LOG_MODULE_NOTIFY, record);
    }

    private void recordDebugLog(String module, @Nullable Map<String, Object> record) {
        // No scheduler is set, so obtaining, filling and reporting the message all happen on the
        // calling thread during subscribe; an exception at any step reaches the empty error action
        // and is dropped, so reporting never throws back into Robust's callback.
        Observable.fromCallable(CodeLogger::obtainMessage)
                .doOnNext(message -> message.setScene(LOG_SCENE).setModule(module).setEvent("result")
                        .setLevel(0).setType(0))
                .doOnNext(message -> {
                    if (CollectionUtils.isNotEmpty(record)) {
                        message.putValues(record);
                    }
                })
                .doOnNext(IMessage::report)
                .subscribe(Actions.empty(), Actions.empty());
    }

    private void reportApplyPatchSuccess(@Nullable Map<String, Object> record) {
        // Same pipeline as recordDebugLog, but fixed to the applyPatch module at level 2.
        Observable.fromCallable(CodeLogger::obtainMessage)
                .doOnNext(message -> message.setScene(LOG_SCENE).setModule(LOG_MODULE_APPLY_PATCH).setEvent("result")
                        .setLevel(2).setType(0))
                .doOnNext(message -> {
                    if (CollectionUtils.isNotEmpty(record)) {
                        message.putValues(record);
                    }
                })
                .doOnNext(IMessage::report)
                .subscribe(Actions.empty(), Actions.empty());
    }

    private void reportApplyPatchError(@Nullable Throwable throwable, @Nullable Map<String, Object> record) {
        Observable.fromCallable(CodeLogger::obtainMessage)
                .doOnNext(message -> message.setScene(LOG_SCENE).setModule(LOG_MODULE_APPLY_PATCH).setEvent("result")
                        .setLevel(2).setType(1))
                .doOnNext(message -> {
                    // A null throwable leaves the message without one, and the record is still
                    // reported.
                    if (null != throwable) {
                        message.setThrowable(throwable);
                    }
                })
                .doOnNext(message -> {
                    if (CollectionUtils.isNotEmpty(record)) {
                        message.putValues(record);
                    }
                })
                .doOnNext(IMessage::report)
                .subscribe(Actions.empty(), Actions.empty());
    }

    private static JSONArray convertPatchJArr(List<Patch> patches) {
        JSONArray array = new JSONArray();
        // Each patch becomes one array element, in list order.
        for (Patch patch : CollectionUtils.emptyIfNull(patches)) {
            array.add(convertPatchJObj(patch));
        }
        return array;
    }

    private static JSONObject convertPatchJObj(Patch patch) {
        JSONObject object = new JSONObject();
        // An empty object is returned instead of null, so callers can store the result in a record
        // without checks.
        if (null != patch) {
            object.put("name", patch.getName());
            object.put("url", patch.getUrl());
            object.put("md5", patch.getMd5());
            object.put("localPath", patch.getLocalPath());
            object.put("appHash", patch.getAppHash());
        }
        return object;
    }
}
