/*
 * Obtains messages from CodeLogService, which is fetched from BundlePlatform on every call, fills
 * in scene, module, event, level, type, title, values and throwable, and reports them. The plain
 * variants run inline and let any exception reach the caller. The Async variants run the same
 * steps as an RxJava Observable chain whose empty error action drops any failure. Error reports
 * use level 2 and type 1; reportMessage and reportNormal use level 0.
 */
package com.sankuai.saas.common.util.log;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sankuai.saas.common.util.collection.CollectionUtils;
import com.sankuai.saas.foundation.log.CodeLogService;
import com.sankuai.saas.foundation.log.IMessage;
import com.sankuai.saas.framework.BundlePlatform;

import java.util.Map;

import rx.Observable;
import rx.functions.Actions;

/**
 * 通过 CodeLogService 上报日志
 */
public class CodeLogger {

    /**
     * Title and values are set only when non-empty, and type is left as the message supplies it.
     */
    public static void reportMessage(
            String title, String scene, String module, String event, Map<String, Object> values, Throwable throwable) {
        IMessage message = obtainMessage()
                .setScene(scene)
                .setModule(module)
                .setEvent(event)
                .setLevel(0)
                .setThrowable(throwable);
        if (values != null && values.size() > 0) {
            message.putValues(values);
        }
        if (!TextUtils.isEmpty(title)) {
            message.setTitle(title);
        }
        sendReport(message);
    }

    public static void reportWithDerivedTitle(
            String scene, String module, String event, Throwable throwable
    ) {
        // Joins the three parts with hyphens, e.g. "APP", "Base", "Login" gives "APP-Base-Login";
        // a null part appears as "null".
        String title = String.format("%s-%s-%s", scene, module, event);
        reportMessage(title, scene, module, event, null, throwable);
    }

    // 通过 Observable 链构建并上报消息，异常被忽略
    public static void reportErrorAsync(String title, @NonNull String scene,
                                        @NonNull String module,
                                        @NonNull String event,
                                        @Nullable Map<String, Object> extMap,
                                        @Nullable Throwable throwable) {
        // The title is the fixed prefix, a space and the caller's title; when that is empty or
        // null and a throwable is given, the throwable's message is used instead. Example: title
        // "" with message "timeout" gives the prefix plus " timeout", while a null title and no
        // throwable gives the prefix plus " null".
        String reportTitle = "\u3010\u4e0a\u62a5Error\u3011 "
                + (TextUtils.isEmpty(title) && throwable != null ? throwable.getMessage() : title);
        // No scheduler is applied, so the chain runs on the calling thread inside subscribe, and
        // the empty error action swallows anything thrown by obtainMessage, the setters or report.
        Observable.fromCallable(CodeLogger::obtainMessage)
                .doOnNext(message -> setExceptionFields(scene, module, reportTitle, event, message))
                .doOnNext(message -> putNonEmptyValues(extMap, message))
                .doOnNext(message -> setThrowableIfPresent(throwable, message))
                .doOnNext(IMessage::report)
                .subscribe(Actions.empty(), Actions.empty());
    }


    private static void setThrowableIfPresent(Throwable throwable, IMessage message) {
        if (throwable != null) {
            message.setThrowable(throwable);
        }
    }

    private static void putNonEmptyValues(@Nullable Map<String, Object> extMap, IMessage message) {
        if (CollectionUtils.isNotEmpty(extMap)) {
            message.putValues(extMap);
        }
    }

    private static void setExceptionFields(String scene,
                                           String module,
                                           String oTitle,
                                           String event,
                                           IMessage message) {
        message.setScene(scene)
                .setModule(module)
                .setTitle(oTitle)
                .setTag(new String[]{"Exception"})
                .setEvent(event)
                .setLevel(2)
                .setType(1);
    }

    /**
     * Each call looks the service up again; a message must come from here before any setter is
     * used.
     */
    public static IMessage obtainMessage() {
        return BundlePlatform.getService(CodeLogService.class).obtainMessage();
    }

    public static void sendReport(IMessage message) {
        BundlePlatform
                .getService(CodeLogService.class)
                .report(message);
    }

    public static void reportErrorWithDefaultTitle(@NonNull String scene,
                                                   @NonNull String module,
                                                   @NonNull String event,
                                                   @Nullable Map<String, Object> extMap,
                                                   @Nullable Throwable throwable) {
        // Passing an empty title makes reportErrorAsync fall back to the throwable's message.
        reportErrorAsync("", scene, module, event, extMap, throwable);
    }

    /**
     * Uses fixed scene, module and event with level 0 and type 0, and reports through the message
     * itself rather than sendReport; failures reach the caller.
     */
    public static void reportNormal(@NonNull String oTitle, @Nullable Map<String, Object> extMap, Throwable throwable) {
        IMessage message = obtainMessage()
                .setScene("APP")
                .setModule("Base")
                .setEvent("Normal_Report")
                .setLevel(0)
                .setType(0)
                .setTitle(oTitle);
        if (CollectionUtils.isNotEmpty(extMap)) {
            message.putValues(extMap);
        }
        if (throwable != null) {
            message.setThrowable(throwable);
        }
        message.report();
    }

    public static void reportNormalContent(@NonNull String oTitle) {
        reportNormal(oTitle, null, null);
    }



    /**
     * Synchronous counterpart of reportErrorAsync: the title is the prefix followed directly by
     * scene-module-event with no space, and exceptions propagate.
     */
    public static void reportError(String scene, String module, String event, Throwable throwable) {
        sendReport(obtainMessage()
                .setScene(scene)
                .setModule(module)
                .setEvent(event)
                .setLevel(2)
                .setType(1)
                .setTitle("\u3010\u4e0a\u62a5Error\u3011" + scene + "-" + module + "-" + event)
                .setThrowable(throwable));
    }

    /**
     * 上报事件
     */
    public static void reportEventAsync(@NonNull String scene, @NonNull String module,
                                        @NonNull String event, @Nullable Map<String, Object> values) {
        // Sets no title; errors anywhere in the chain are dropped, as in reportErrorAsync.
        Observable.fromCallable(CodeLogger::obtainMessage)
                .doOnNext(message -> setEventFields(scene, module, event, message))
                .doOnNext(message -> putNonEmptyEventValues(values, message))
                .doOnNext(IMessage::report)
                .subscribe(Actions.empty(), Actions.empty());
    }

    private static void putNonEmptyEventValues(@Nullable Map<String, Object> extMap, IMessage message) {
        if (CollectionUtils.isNotEmpty(extMap)) {
            message.putValues(extMap);
        }
    }

    private static void setEventFields(String scene,
                                       String module,
                                       String event,
                                       IMessage message) {
        message.setScene(scene)
                .setModule(module)
                .setEvent(event)
                .setLevel(2)
                .setType(1);
    }
}
