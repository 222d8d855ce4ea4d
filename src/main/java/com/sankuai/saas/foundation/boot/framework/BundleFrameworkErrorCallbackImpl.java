/*
 * Turns bundle-framework error and message callbacks into CodeLogService reports. Each callback
 * builds a detail map and derives a scene from the failing class name by matching it against
 * package patterns. It then picks a module identifier and calls report, which obtains a message,
 * replaces a missing scene or module with defaults, and sends it on the io scheduler. Exceptions
 * raised inside these Rx chains go to empty error actions and are dropped. The single instance is
 * created lazily through a holder class.
 */
package com.sankuai.saas.foundation.boot.framework;

import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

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
 * 异常上报行为在io线程
 */
public class BundleFrameworkErrorCallbackImpl implements BundleLog.OnErrorReportCallback {

    /**
     * onServiceException skips methods declared by the logging service itself, so a failure in the
     * logger does not produce another report through the same logger.
     */
    private static final String LOG_CLZ = CodeLogService.class.getCanonicalName();

    /**
     * Holder idiom: INSTANCE is built the first time getInstance touches this class, and JVM class
     * initialization makes that thread-safe.
     */
    private static final class InnerHolder {
        private static final BundleLog.OnErrorReportCallback INSTANCE = new BundleFrameworkErrorCallbackImpl();
    }

    public static BundleLog.OnErrorReportCallback getInstance() {
        return BundleFrameworkErrorCallbackImpl.InnerHolder.INSTANCE;
    }

    private static final String UNKNOWN_SCENE = "unknown_scene";
    private static final String UNKNOWN_MODULE = "unknown_component";

    /**
     * Patterns are tried in list order, and the first one whose group 1 is non-empty decides the
     * scene.
     */
    private static final List<Pattern> PATTERN_SCENES = new ArrayList<>();

    static {
        // Group 1 is the package segment right after the fixed prefix: prefix +
        // "boot.framework.Foo" gives "boot". A name with no further dot still matches, with its
        // last character left out of the group.
        PATTERN_SCENES.add(Pattern.compile("^com\\.sankuai\\.saas\\.foundation\\.([\\w\\d]+)[.\\w\\d]+$"));
        PATTERN_SCENES.add(Pattern.compile("^com\\.sankuai\\.saas\\.store\\.biz\\.([\\w\\d]+)[.\\w\\d]+$"));
        PATTERN_SCENES.add(Pattern.compile("^com\\.sankuai\\.saas\\.commonapp\\.bundle\\.([\\w\\d]+)[.\\w\\d]+$"));
        PATTERN_SCENES.add(Pattern.compile("^com\\.sankuai\\.scsx\\.pickselect\\.bundle\\.([\\w\\d]+)[.\\w\\d]+$"));
    }

    @Nullable
    private static String parseSceneName(@Nullable String clzPath) {
        // Null or empty yields null, which report turns into UNKNOWN_SCENE.
        if (TextUtils.isEmpty(clzPath)) {
            return null;
        }

        // The lambda needs a writable holder. With no scheduler given, the chain runs
        // synchronously on the caller's thread, so the value is set before scene.get() is read.
        AtomicReference<String> scene = new AtomicReference<>();

        // When no pattern matches, first() emits NoSuchElementException; the empty error action
        // swallows it and the scene stays null.
        Observable.from(PATTERN_SCENES)
                .map(p -> {
                    Matcher matcher = p.matcher(clzPath);
                    if (matcher.matches()) {
                        return matcher.group(1);
                    }
                    // RxJava 1 lets map emit null, and the filter below drops it along with empty
                    // groups.
                    return null;
                }).filter(s -> !TextUtils.isEmpty(s))
                .first()
                .doOnNext(scene::set)
                .subscribe(Actions.empty(), Actions.empty());

        return scene.get();
    }

    private void report(
            @Nullable String scene,
            @Nullable String module,
            String event,
            @Nullable Throwable throwable,
            @Nullable Map<String, Object> ext
    ) {
        // Non-debug overload, so these reports use level 2.
        report(scene, module, event, throwable, ext, false);
    }

    private void report(
            @Nullable String scene,
            @Nullable String module,
            String event,
            @Nullable Throwable throwable,
            @Nullable Map<String, Object> ext,
            boolean debug
    ) {


        // obtainMessage runs on an io thread because of subscribeOn. If the service lookup or
        // obtainMessage throws, the error action drops it; a message failing Utils.isNotNull is
        // skipped. Level is 0 for debug messages and 2 otherwise, type is always 1, and a null ext
        // becomes an empty map.
        Observable.fromCallable(() -> BundlePlatform.getService(CodeLogService.class).obtainMessage())
                .filter(Utils::isNotNull)
                .doOnNext(message -> message.setScene(StringUtils.getOrDefaultIfEmpty(scene, UNKNOWN_SCENE))
                        .setModule(StringUtils.getOrDefaultIfEmpty(module, UNKNOWN_MODULE))
                        .setEvent(event)
                        .setLevel(debug ? 0 : 2)
                        .setType(1)
                        .setThrowable(throwable)
                        .putValues(CollectionUtils.emptyIfNull(ext))
                        .report())
                .subscribeOn(Schedulers.io())
                .subscribe(Actions.empty(), Actions.empty());
    }

    /**
     * Event strings that let report callers separate condition, route and service failures.
     */
    private static final String INVOKE_CONDITION_ERROR = "invoke condition error";
    private static final String INVOKE_ROUTE_ERROR = "invoke route error";
    private static final String INVOKE_SERVICE_ERROR = "invoke service error";
    private static final String INVOKE_UNKNOWN_ERROR = "invoke unknown component error";


    @Override
    public void onConditionException(@NonNull String uri, @NonNull ConditionInfo conditionInfo, @NonNull RouteMessage message, String desc, @Nullable Throwable throwable) {
        // The map is built and report is called on the caller's thread; only report's own chain
        // moves to io. Scene comes from the condition's target class and module is the condition
        // uri.
        Observable.fromCallable(HashMap<String, Object>::new)
                .doOnNext(dataMap -> {
                    dataMap.put("uri", uri);
                    dataMap.put("condition", conditionInfo.getUri());
                    dataMap.put("message", message.toString());
                    dataMap.put("desc", desc);
                })
                .doOnNext(dataMap -> report(parseSceneName(conditionInfo.getTargetClz()), conditionInfo.getUri(), INVOKE_CONDITION_ERROR, throwable, dataMap))
                .subscribe(Actions.empty(), Actions.empty());
    }


    @Override
    public void onRouteException(String uri, @Nullable RouteInfo routeInfo, @Nullable RouteMessage message, String desc, @Nullable Throwable throwable) {
        // routeInfo and message are optional, so their keys are left out of the map when null. A
        // null desc is still stored, because HashMap accepts null values.
        Observable.fromCallable(HashMap<String, Object>::new)
                .doOnNext(dataMap -> {
                    dataMap.put("uri", uri);
                    if (null != routeInfo)
                        dataMap.put("route", routeInfo.toString());
                    if (null != message)
                        dataMap.put("message", message.toString());
                    dataMap.put("desc", desc);
                })
                .doOnNext(dataMap -> {
                    String scene = null;
                    String module = null;
                    // Without routeInfo both scene and module stay null, and report substitutes
                    // the unknown defaults.
                    if (null != routeInfo) {
                        scene = parseSceneName(routeInfo.getTargetClz());
                        // Match type 1 takes the uri match value as module; any other type takes
                        // the plain uri.
                        module = routeInfo.getMatchType() == 1 ? routeInfo.getUriMatch() : routeInfo.getPlainUri();
                    }

                    report(scene, module, INVOKE_ROUTE_ERROR, throwable, dataMap);
                })
                .subscribe(Actions.empty(), Actions.empty());
    }


    @Override
    public void onServiceException(@NonNull Method method, String desc, @NonNull Throwable throwable) {
        // The declaring class name serves as the map's clzPath, the scene source and the module.
        // Methods of the logging service are filtered out before any map is built.
        Observable.fromCallable(() -> ClzUtils.getDeclaringClassName(method))
                .filter(clzPath -> !TextUtils.equals(clzPath, LOG_CLZ))
                .doOnNext(clzPath -> {
                    Map<String, Object> dataMap = new HashMap<>();
                    dataMap.put("clzPath", clzPath);
                    dataMap.put("methodName", ClzUtils.getMethodName(method));
                    dataMap.put("desc", desc);

                    report(parseSceneName(clzPath), clzPath, INVOKE_SERVICE_ERROR, throwable, dataMap);
                })
                .subscribe(Actions.empty(), Actions.empty());
    }

    @Override
    public void onException(String msg, @NonNull Throwable throwable) {
        // No scene, module or event is given, so scene and module become the unknown defaults and
        // event stays null; msg travels as "desc".
        report(null, null, null, throwable, Collections.singletonMap("desc", msg));
    }

    @Override
    public void onMessage(String msg) {
        // Debug report with no throwable, so it is sent at level 0.
        report(null, null, null, null, Collections.singletonMap("desc", msg), true);
    }
}
