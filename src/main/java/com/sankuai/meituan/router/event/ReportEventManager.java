/*
 * Turns each route attempt into log events and passes them on. reportRouteEvent takes one of two
 * paths. With a matched RouteConfig, it builds a ConfigEvent, gives it to the config listener and
 * converts it into a LogEvent. Without one, it builds the LogEvent straight from the intents.
 * reportLogEvent then either queues the event with LogCollector, whose callback set in the
 * constructor dispatches it after the activity start, or stores it in the intent for
 * finishRouteEvent to complete later. The enabled flag gates both public entry points.
 */
package com.sankuai.meituan.router.event;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.sankuai.meituan.arbiter.hook.DebugLogUtil;
import com.sankuai.meituan.arbiter.hook.LogCollector;
import com.sankuai.meituan.router.ArbiterLoadingActivity;
import com.sankuai.meituan.router.RouterUtils;
import com.sankuai.meituan.router.config.RouteConfig;

import java.util.HashMap;
import java.util.Map;

public class ReportEventManager {

    /**
     * Listeners and the enabled flag are plain fields read on each report; a null listener means
     * that kind of event is not delivered.
     */
    private ConfigEventListener configListener;
    private boolean enabled = true;
    private Gson gson;
    private LogEventListener logListener;

    /**
     * Registers once, for the singleton's lifetime, the callback LogCollector runs after an
     * activity start. A LogEvent found under "log_event" is marked failed when an "error" entry
     * exists, and is then dispatched.
     */
    private ReportEventManager() {
        gson = new Gson();
        LogCollector.instance().setLogListener(new LogCollector.LogListener() {
            @Override
            public void onExecStartActivityFinish(Map<String, Object> logData) {
                // A null or empty map, or one without a LogEvent, is ignored.
                if (logData == null || logData.size() == 0) {
                    return;
                }
                Object eventObj = logData.get("log_event");
                Object error = logData.get("error");
                if (eventObj instanceof LogEvent) {
                    LogEvent event = (LogEvent) eventObj;
                    if (error != null) {
                        event.routeResult = LogEvent.ROUTE_FAILED;
                        event.setError(LogEvent.ROUTE_REASON_START_ERROR, error.toString());
                    }
                    dispatchLogEvent(event);
                }
            }
        });
    }

    /**
     * Holder-class idiom: the instance and its LogCollector hook are created on the first call,
     * guarded by class initialization.
     */
    public static ReportEventManager getInstance() {
        return Singleton.INSTANCE;
    }

    /**
     * Copies the route endpoints from the contexts and the final intent. The matched source and
     * target come from config.activity only when it is present; otherwise those four fields stay
     * null.
     */
    private ConfigEvent buildConfigEvent(Context context, Context originContext,
            @NonNull Intent finalIntent, @NonNull RouteConfig config) {
        ConfigEvent event = new ConfigEvent();
        event.dataFrom = config.isFromOnline ? ConfigEvent.FROM_ONLINE : ConfigEvent.FROM_LOCAL;
        event.originActivity = RouterUtils.getActivityClassName(originContext);
        event.originUri = RouterUtils.getActivityUri(originContext);
        event.targetFinalActivity = RouterUtils.resolveClassName(context, finalIntent, true);
        event.targetFinalUri = RouterUtils.getUriString(finalIntent);
        if (config.activity != null) {
            event.srcUri = config.activity.srcUri;
            event.srcActivity = config.activity.src;
            event.targetUri = buildTargetUri(config.activity);
            event.targetActivity = config.activity.targetActivity;
        }
        event.params = config.params;
        return event;
    }

    private String buildTargetUri(RouteConfig.Config_Activity activity) {
        Uri newTargetUri = null;
        Uri transferUri = TextUtils.isEmpty(activity.targetUri) ? null
                : Uri.parse(activity.targetUri);
        Uri targetUri = TextUtils.isEmpty(activity.target) ? null : Uri.parse(activity.target);
        if (targetUri != null) {
            newTargetUri = RouteConfig.mergeUri(activity.target, transferUri, targetUri);
        }
        if (newTargetUri != null) {
            return newTargetUri.toString();
        }
        return activity.targetUri;
    }

    private void dispatchLogEvent(LogEvent event) {
        DebugLogUtil.log("event=", event);
        if (logListener != null) {
            logListener.onLogEvent(event);
        }
    }

    /**
     * Packs the matched configuration into downgrade as JSON; dataFrom is stored as a string, and
     * params are included only when non-empty.
     */
    private void reportConfigEvent(ConfigEvent configEvent, Intent finalIntent,
            String startException) {
        if (configEvent == null) {
            return;
        }
        LogEvent logEvent = new LogEvent();
        logEvent.originActivity = configEvent.originActivity;
        logEvent.originUri = configEvent.originUri;
        logEvent.targetSrcActivity = configEvent.srcActivity;
        logEvent.targetSrcUri = configEvent.srcUri;
        logEvent.targetFinalActivity = configEvent.targetFinalActivity;
        logEvent.targetFinalUri = configEvent.targetFinalUri;
        Map<String, Object> details = new HashMap<>();
        details.put("srcActivity", configEvent.srcActivity);
        details.put("srcUri", configEvent.srcUri);
        details.put("targetActivity", configEvent.targetActivity);
        details.put("targetUri", configEvent.targetUri);
        details.put("dataFrom", "" + configEvent.dataFrom);
        if (configEvent.params != null && configEvent.params.size() > 0) {
            details.put("params", configEvent.params);
        }
        logEvent.downgrade = gson.toJson(details);
        reportLogEvent(logEvent, finalIntent, startException);
    }

    /**
     * Used when no configuration matched, so both the source and final fields come from resolving
     * the two intents.
     */
    private void reportFallbackEvent(Context context, Context originContext,
            Intent srcIntent, Intent finalIntent, String startException) {
        LogEvent logEvent = new LogEvent();
        logEvent.originActivity = RouterUtils.getActivityClassName(originContext);
        logEvent.originUri = RouterUtils.getActivityUri(originContext);
        logEvent.targetSrcActivity = RouterUtils.resolveClassName(context, srcIntent, false);
        logEvent.targetSrcUri = RouterUtils.getUriString(srcIntent);
        logEvent.targetFinalActivity = RouterUtils.resolveClassName(context, finalIntent, true);
        logEvent.targetFinalUri = RouterUtils.getUriString(finalIntent);
        reportLogEvent(logEvent, finalIntent, startException);
    }

    /**
     * Success needs no exception, a non-null final intent, and a final activity or URI. Otherwise
     * the event fails with ROUTE_REASON_SET and the exception text, or with ROUTE_REASON_EMPTY
     * when no exception was given.
     */
    private void reportLogEvent(@NonNull LogEvent logEvent, Intent finalIntent,
            String startException) {
        if (TextUtils.isEmpty(startException) && finalIntent != null && (
                !TextUtils.isEmpty(logEvent.targetFinalActivity)
                        || !TextUtils.isEmpty(logEvent.targetFinalUri))) {
            if (TextUtils.equals(ArbiterLoadingActivity.class.getName(),
                    logEvent.targetFinalActivity)) {
                //先将logEvent放到intent中，等目标页面返回结果之后再做上报
                putLogEventExtra(finalIntent, logEvent);
            } else {
                // Marked as success now; the LogCollector callback can still turn it into a
                // failure if the start reports an error.
                logEvent.routeResult = LogEvent.ROUTE_SUCCESS;
                LogCollector.instance().addLogForExecStartActivity("log_event", logEvent);
            }
        } else {
            logEvent.routeResult = LogEvent.ROUTE_FAILED;
            if (!TextUtils.isEmpty(startException)) {
                logEvent.errorCode = LogEvent.ROUTE_REASON_SET;
                logEvent.routeReason = startException;
            } else {
                logEvent.errorCode = LogEvent.ROUTE_REASON_EMPTY;
                logEvent.routeReason = "finalIntent, finalActivity, targetFinalUri is empty";
            }
            LogCollector.instance().addLogForExecStartActivity("log_event", logEvent);
        }
    }

    /**
     * Setting the extras class loader to LogEvent's lets the Parcelable be read back from this
     * intent.
     */
    private synchronized void putLogEventExtra(Intent intent, LogEvent logEvent) {
        if (intent != null) {
            intent.setExtrasClassLoader(LogEvent.class.getClassLoader());
            intent.putExtra("log_event", logEvent);
        }
    }

    /**
     * launcher resolves class names and originContext supplies the starting page; a null config
     * selects the fallback path.
     */
    public void reportRouteEvent(Context launcher, Context originContext, Intent srcIntent,
            Intent dstIntent, RouteConfig config, String intentException) {
        if (!enabled) {
            return;
        }
        if (config == null) {
            reportFallbackEvent(launcher, originContext, srcIntent, dstIntent, intentException);
        } else {
            //仅命中配置文件（包括本地配置文件和在线配置文件）时会走到这里
            ConfigEvent configEvent = buildConfigEvent(launcher, originContext, dstIntent, config);
            if (configListener != null) {
                configListener.onConfigEvent(configEvent);
            }
            reportConfigEvent(configEvent, dstIntent, intentException);
        }
    }

    /**
     * Completes an event stored by putLogEventExtra: it sets the final result, appends the reason
     * through setError and dispatches the event. Intents without the extra are ignored.
     */
    public void finishRouteEvent(Intent intent, int result, int errorCode, String reason) {
        if (!enabled || intent == null) {
            return;
        }
        LogEvent event = intent.getParcelableExtra("log_event");
        if (event == null) {
            return;
        }
        event.routeResult = result;
        event.setError(errorCode, reason);
        dispatchLogEvent(event);
    }

    public void setConfigEventListener(ConfigEventListener listener) {
        this.configListener = listener;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setLogEventListener(LogEventListener listener) {
        this.logListener = listener;
    }

    private static class Singleton {

        private static final ReportEventManager INSTANCE = new ReportEventManager();
    }
}
