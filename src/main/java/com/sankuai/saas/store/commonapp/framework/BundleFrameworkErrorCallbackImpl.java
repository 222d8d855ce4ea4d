/*
 * Receives error and alert callbacks from the bundle framework and turns each one into a code-log
 * report. The service, condition and route callbacks first collect context into a string-keyed
 * map. They then derive a scene by matching a class name against a fixed list of package patterns.
 * Scene, a module string, an event text, the throwable and the map go to doReport, which fetches a
 * fresh message from CodeLogService on an io thread, fills it and reports it. Every Rx chain
 * subscribes with empty handlers, so an exception at any step is dropped rather than thrown to the
 * caller.
 */
package com.sankuai.saas.store.commonapp.framework;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.sankuai.saas.common.util.StringUtils;
import com.sankuai.saas.common.util.Utils;
import com.sankuai.saas.common.util.collection.CollectionUtils;
import com.sankuai.saas.foundation.log.CodeLogService;
import com.sankuai.saas.foundation.log.IMessage;
import com.sankuai.saas.framework.BundlePlatform;
import com.sankuai.saas.framework.condition.ConditionInfo;
import com.sankuai.saas.framework.route.model.RouteInfo;
import com.sankuai.saas.framework.route.model.RouteMessage;
import com.sankuai.saas.framework.utils.BundleLog;
import com.sankuai.saas.framework.utils.ClzUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import rx.Observable;
import rx.functions.Actions;
import rx.schedulers.Schedulers;

/**
 * Description: bundle框架使用的错误上报类
 */
public class BundleFrameworkErrorCallbackImpl implements BundleLog.OnErrorReportCallback {

    /**
     * sendMessage substitutes these when no scene or module could be derived, for example when a
     * route callback carries no RouteInfo.
     */
    private static final String defaultScene = "unknown_scene";
    private static final String defaultComponent = "unknown_component";

    /**
     * Event texts, one per callback kind; onAlert and onError leave the event null.
     */
    private static final String invokeServiceErrorMsg = "invoke service error";
    private static final String invokeConditionErrorMsg = "invoke condition error";
    private static final String invokeRouteErrorMsg = "invoke route error";
    private static final String invokeUnknownComponentErrorMsg = "invoke unknown component error";

    /**
     * A method's declaring class is compared against this name, so that failures inside the log
     * service, which doReport itself calls, are not reported again through it.
     */
    private static final String codeLogServiceName = CodeLogService.class.getCanonicalName();

    /**
     * The static block fills this list once; extractModuleName tries the patterns in list order
     * and keeps the first non-empty capture.
     */
    private static final List<Pattern> patterns = new ArrayList<>();

    @Retention(RetentionPolicy.SOURCE)
    private @interface EventType {
    }

    static {
        // Each pattern must match the whole string: a fixed package prefix, then the next package
        // segment as group 1, then at least one more character. For the foundation prefix followed
        // by .log.CodeLogService, group 1 is log.
        patterns.add(Pattern.compile("^com\\.sankuai\\.saas\\.foundation\\.([\\w\\d]+)[.\\w\\d]+$"));
        patterns.add(Pattern.compile("^com\\.sankuai\\.saas\\.store\\.biz\\.([\\w\\d]+)[.\\w\\d]+$"));
        patterns.add(Pattern.compile("^com\\.sankuai\\.saas\\.commonapp\\.bundle\\.([\\w\\d]+)[.\\w\\d]+$"));
        patterns.add(Pattern.compile("^com\\.sankuai\\.scsx\\.pickselect\\.bundle\\.([\\w\\d]+)[.\\w\\d]+$"));
    }

    /**
     * The instance is created on the first getInstance call, and JVM class initialization makes
     * that creation happen once.
     */
    private static class InnerHolder {
        private static final BundleLog.OnErrorReportCallback instance = new BundleFrameworkErrorCallbackImpl();
    }

    public static BundleLog.OnErrorReportCallback getInstance() {
        return InnerHolder.instance;
    }

    @Override
    public void onAlert(String message) {
        // With no scene, module, event or throwable, the report uses both defaults and level 0.
        doReport(null, null, null, null, Collections.singletonMap("desc", message), true);
    }

    @Override
    public void onError(String message, @NonNull Throwable throwable) {
        // Reported at level 2 with the default scene and module, with the message under desc.
        reportError(null, null, null, throwable, Collections.singletonMap("desc", message));
    }

    @Override
    public void onServiceError(@NonNull Method method, String methodParam, @NonNull Throwable throwable) {
        // This runs synchronously up to doReport. If getClassName throws, the chain ends silently
        // with no report, and a declaring class equal to CodeLogService is filtered out.
        Observable.fromCallable(() -> getDeclaringClassName(method))
            .filter(BundleFrameworkErrorCallbackImpl::isNotCodeLogService)
            .doOnNext(str -> reportServiceError(method, methodParam, throwable, str))
            .subscribe(Actions.empty(), Actions.empty());
    }

    @Override
    public void onConditionError(@NonNull String uri, @NonNull ConditionInfo conditionInfo, @NonNull RouteMessage routeMessage, String methodParam, @Nullable Throwable throwable) {
        // A new map is made per call and passes through both steps in order, so the report sees
        // every key that the fill step added.
        Observable.<HashMap<String, Object>>fromCallable(HashMap::new)
            .doOnNext(map -> fillConditionParams(uri, conditionInfo, routeMessage, methodParam, map))
            .doOnNext(map -> reportConditionError(conditionInfo, throwable, map))
            .subscribe(Actions.empty(), Actions.empty());
    }

    @Override
    public void onRouteError(String uri, @Nullable RouteInfo routeInfo, @Nullable RouteMessage routeMessage, String methodParam, @Nullable Throwable throwable) {
        // Same shape as the condition path, but a null routeInfo or routeMessage is simply left
        // out of the map.
        Observable.<HashMap<String, Object>>fromCallable(HashMap::new)
            .doOnNext(map -> fillRouteParams(uri, routeInfo, routeMessage, methodParam, map))
            .doOnNext(map -> reportRouteError(routeInfo, throwable, map))
            .subscribe(Actions.empty(), Actions.empty());
    }

    private static String getDeclaringClassName(Method method) throws Exception {
        return ClzUtils.getClassName(method);
    }

    private static Boolean isNotCodeLogService(String declaringClassName) {
        return !TextUtils.equals(declaringClassName, codeLogServiceName);
    }

    /**
     * The scene comes from the declaring class's package, the module is the full class name, and
     * the method parameter text goes under desc.
     */
    private void reportServiceError(Method method, String methodParam, Throwable throwable, String declaringClassName) {
        Map<String, Object> map = new HashMap<>();
        map.put("clzPath", declaringClassName);
        map.put("methodName", ClzUtils.getMethodName(method));
        map.put("desc", methodParam);

        reportError(extractModuleName(declaringClassName), declaringClassName, invokeServiceErrorMsg, throwable, map);
    }

    private static void fillConditionParams(@NonNull String uri, @NonNull ConditionInfo conditionInfo, @NonNull RouteMessage routeMessage, String methodParam, HashMap<String, Object> map) {
        map.put("uri", uri);
        map.put("condition", conditionInfo.getConditionName());
        map.put("message", routeMessage.toString());
        map.put("desc", methodParam);
    }

    /**
     * The scene is derived from the condition's class name, while the condition name serves as the
     * module.
     */
    private void reportConditionError(ConditionInfo conditionInfo, Throwable throwable, HashMap<String, Object> map) {
        reportError(extractModuleName(conditionInfo.getClassName()), conditionInfo.getConditionName(), invokeConditionErrorMsg, throwable, map);
    }

    private static void fillRouteParams(String uri, RouteInfo routeInfo, RouteMessage routeMessage, String methodParam, HashMap<String, Object> map) {
        map.put("uri", uri);
        if (routeInfo != null) {
            map.put("route", routeInfo.toString());
        }
        if (routeMessage != null) {
            map.put("message", routeMessage.toString());
        }
        map.put("desc", methodParam);
    }

    /**
     * With no RouteInfo, both values stay null and the report falls back to the defaults.
     * Otherwise, a type of 1 selects the component and any other type selects the name as the
     * module string.
     */
    private void reportRouteError(RouteInfo routeInfo, Throwable throwable, HashMap<String, Object> map) {
        String moduleName = null;
        String event = null;
        if (routeInfo != null) {
            moduleName = extractModuleName(routeInfo.getClassName());
            event = routeInfo.getType() == 1 ? routeInfo.getComponent() : routeInfo.getName();
        }

        reportError(moduleName, event, invokeRouteErrorMsg, throwable, map);
    }

    private void reportError(@Nullable String scene, @Nullable String module, String event, @Nullable Throwable throwable, @Nullable Map<String, Object> values) {
        doReport(scene, module, event, throwable, values, false);
    }

    /**
     * subscribeOn moves obtaining and sending the message onto an io thread, so callers return at
     * once. A null message from the service is filtered out, and nothing is sent.
     */
    private void doReport(@Nullable String scene, @Nullable String module, String event, @Nullable Throwable throwable, @Nullable Map<String, Object> values, boolean isAlert) {
        Observable.fromCallable(() -> obtainCodeLogMessage())
            .filter(Utils::isNotNull)
            .doOnNext(codeLogMessage -> sendMessage(scene, module, event, isAlert, throwable, values, codeLogMessage))
            .subscribeOn(Schedulers.io())
            .subscribe(Actions.empty(), Actions.empty());
    }

    private static IMessage obtainCodeLogMessage() throws Exception {
        return BundlePlatform.getService(CodeLogService.class).obtainMessage();
    }

    /**
     * A null map is replaced by emptyIfNull before putValues, and report() is called last so that
     * it sees every field already set.
     */
    private static void sendMessage(String scene, String module, String event, boolean isAlert, Throwable throwable, Map values, IMessage codeLogMessage) {
        codeLogMessage.setScene(StringUtils.nullToDefault(scene, defaultScene))
            .setModule(StringUtils.nullToDefault(module, defaultComponent))
            .setEvent(event)
            // level 0 for alerts, 2 for errors
            .setLevel(isAlert ? 0 : 2)
            .setType(1)
            .setThrowable(throwable)
            .putValues(CollectionUtils.emptyIfNull(values))
            .report();
    }

    /**
     * Returns null for empty input or when no pattern matches: first() then errors on the empty
     * stream, the empty error handler ignores it, and the reference keeps null. The chain has no
     * scheduler, so it completes before reference.get().
     */
    @Nullable
    private static String extractModuleName(@Nullable String declaringClassName) {
        if (TextUtils.isEmpty(declaringClassName)) {
            return null;
        }
        AtomicReference<String> reference = new AtomicReference<>();
        Observable.from(patterns)
            .map(pattern -> matchModuleName(declaringClassName, pattern))
            .filter(BundleFrameworkErrorCallbackImpl::isNotEmpty)
            .first()
            .doOnNext(reference::set)
            .subscribe(Actions.empty(), Actions.empty());
        return reference.get();
    }

    private static String matchModuleName(String declaringClassName, Pattern pattern) {
        Matcher matcher = pattern.matcher(declaringClassName);
        return matcher.matches() ? matcher.group(1) : null;
    }

    private static Boolean isNotEmpty(String s) {
        return !TextUtils.isEmpty(s);
    }

}
