/*
 * Measures how long the app takes to respond, per page, for MRN JS, Picasso, MSC and native
 * dispatches, and reports each duration through Babel. Each start callback builds a ResponseEvent,
 * files it in pendingEvents under an id made from its timestamp and a type number, and schedules a
 * timeout message with that same id. The matching end callback must pass the same timestamp; it
 * cancels the message, removes the event, computes the duration and reports it. If no end arrives,
 * the timeout reports the event with timeoutMillis as its duration. enterPage must run first,
 * because the start callbacks do nothing while pageEnabled is false.
 */
package com.meituan.metrics.laggy.respond;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.MotionEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.meituan.android.common.babel.Babel;
import com.meituan.android.common.kitefly.CatchException;
import com.meituan.android.common.kitefly.Log;
import com.meituan.android.common.metricx.utils.Logger;
import com.meituan.metrics.Metrics;
import com.meituan.metrics.cache.MetricsCacheManager;
import com.meituan.metrics.config.MetricsRemoteConfigManager;
import com.meituan.metrics.laggy.respond.model.ResponseEvent;
import com.meituan.metrics.laggy.respond.model.SingleRespondLaggyModel;
import com.meituan.metrics.util.AppUtils;
import com.meituan.metrics.util.thread.ThreadManager;
import com.meituan.metrics.view.event.TouchRecord;
import com.meituan.metrics.view.event.TouchRecordManager;
import com.meituan.metrics.view.event.ViewMotionEventModel;
import com.meituan.metrics.window.callback.ActivityWindowTouchCallbackInterface;
import com.meituan.metrics.window.callback.MetricsActivityWindowCallbackManager;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

/**
 * 响应耗时监控
 */
public final class ResponseDelayMonitor extends BaseResponseListener {
    
    /**
     * Tag passed with every debug log line written here.
     */
    static String logTag = "Response";
    
    /**
     * Runs on the ThreadManager looper and reads msg.what as an event id, so each pending event
     * has one delayed message that can be cancelled by id.
     */
    static class ResponseTimeoutHandler extends Handler {
        
        private ResponseTimeoutHandler(Looper looper) {
            super(looper);
        }
        
        @Override
        public void handleMessage(@NonNull Message msg) {
            Logger.getLogger().debug(logTag, "ResponseTimeoutHandler", msg.what);
            ResponseDelayMonitor.getInstance().handleTimeout(msg.what);
        }
    }
    
    /**
     * Set by enterPage or by the touch callback and copied into each new event; starts empty until
     * a page is entered.
     */
    private String pageName = "";
    
    /**
     * Gates every start callback, so no events are created until enterPage (or a later touch)
     * finds the page enabled in remote config.
     */
    private boolean pageEnabled;
    
    /**
     * Weak so the monitor does not keep a finished Activity alive; start callbacks pass null to
     * ResponseEvent when it was never set or has been cleared.
     */
    private WeakReference<Activity> activityRef;
    
    private static final ResponseDelayMonitor instance = new ResponseDelayMonitor();
    
    public static ResponseDelayMonitor getInstance() {
        return instance;
    }
    
    /**
     * Started events waiting for their end callback or timeout, keyed by makeEventId; whichever of
     * the two removes an entry first is the only one that reports it.
     */
    private final Map<Integer, ResponseEvent> pendingEvents = new ConcurrentHashMap<>();
    
    /**
     * MRN models keyed by frame, read by onDispatchStart to add mrn_* extras; entries are dropped
     * only by clearAll.
     */
    private final Map<Integer, SingleRespondLaggyModel> jsModels = new ConcurrentHashMap<>();
    
    /**
     * Picasso models keyed by frame, read by onRenderStart to add picassoId and version extras.
     */
    private final Map<Integer, SingleRespondLaggyModel> picassoModels = new ConcurrentHashMap<>();
    
    /**
     * Also used by reportEvent to post uploads, so timeouts and reports run one at a time on the
     * same looper.
     */
    private final Handler timeoutHandler = new ResponseTimeoutHandler(ThreadManager.getInstance().getLooper());
    
    private static boolean enabled;
    
    /**
     * Default wait of 3000 ms; setConfig replaces it, and the change affects only messages
     * scheduled afterwards.
     */
    private static int timeoutMillis = 3 * 1000;
    
    private ResponseDelayMonitor() {
    }
    
    /**
     * Removing before reporting means an end callback that arrives later finds nothing and
     * returns. For example, with the default setting the reported duration is exactly 3000, not
     * the real elapsed time.
     */
    private void handleTimeout(int eventId) {
        ResponseEvent event = pendingEvents.remove(eventId);
        if (event == null) {
            return;
        }
        event.duration = timeoutMillis;
        // 响应发生超时 上传数据
        reportEvent(event);
    }
    
    private void scheduleTimeout(int eventId) {
        // Obtaining the message with the handler sets it as the target, and using the event id as
        // `what` lets cancelTimeout remove it by id.
        Message msg = Message.obtain(timeoutHandler);
        msg.what = eventId;
        timeoutHandler.sendMessageDelayed(msg, timeoutMillis);
    }
    
    /**
     * Static, so it applies to the singleton; when enabled is false, model callbacks and enterPage
     * from onActivityStarted are skipped.
     */
    public static void setConfig(boolean enabled, int timeout) {
        ResponseDelayMonitor.enabled = enabled;
        ResponseDelayMonitor.timeoutMillis = timeout;
    }
    
    @Override
    public boolean isEnabled() {
        return enabled;
    }
    
    /**
     * Only events with `reported` set are ended; onReportNamedEvent is the only place in this
     * class that sets it. Each ended event has its type-5 timeout cancelled and is given the
     * mscForceEnd flag. Its duration is timestamp minus startTime, so a startTime of 1000 and a
     * timestamp of 1800 report 800.
     */
    private void forceEndMscEvents(long timestamp, Map<String, Object> extras) {
        Iterator<Map.Entry<Integer, ResponseEvent>> iterator = pendingEvents.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Integer, ResponseEvent> entry = iterator.next();
            ResponseEvent event = entry.getValue();
            if (!event.reported) {
                continue;
            }
            // Removing through the ConcurrentHashMap iterator is allowed while iterating, and it
            // stops a pending timeout from reporting the event a second time.
            iterator.remove();
            int endEventId = makeEventId(event.startTime, 5);
            cancelTimeout(endEventId);
            if (event.extras == null) {
                event.extras = new HashMap<>();
            }
            if (extras != null) {
                event.extras.putAll(extras);
            }
            event.extras.put("mscForceEnd", true);
            event.duration = timestamp - event.startTime;
            reportEvent(event);
        }
    }
    
    /**
     * Events that fail isReportable are dropped before posting; the upload runs later on the
     * timeout looper.
     */
    private void reportEvent(final ResponseEvent event) {
        if (event == null || !event.isReportable()) {
            return;
        }
        Logger.getLogger().debug(logTag, "reportResponseAsync", event);
        timeoutHandler.post(new Runnable() {
            @Override
            public void run() {
                MetricsCacheManager.getInstance().handleEvent(event);
                Map<String, Object> extras = null;
                try {
                    // Copies the extras so the keys added below do not change event.extras; if the
                    // copy throws, the error is reported and an empty map is used instead.
                    extras = event.extras == null ? new HashMap<String, Object>() : new HashMap<>(event.extras);
                } catch (Throwable throwable) {
                    reportException(throwable, event);
                }
                if (extras == null) {
                    extras = new HashMap<>();
                }
                extras.put("techStack", event.techStack);
                extras.put("pageName", event.pageName);
                extras.put("gatherSource", event.gatherSource);
                extras.put("pageBundle", event.pageBundle);
                extras.put("pageNickname", event.pageNickname);
                // Touch data is attached only when remote config allows it and the built JSON is
                // non-empty; touchType is "move" when the last touch record moved, otherwise
                // "click".
                if (MetricsRemoteConfigManager.getInstance().isTouchInfoEnabled()) {
                    JSONObject responseJsonObject = ViewMotionEventModel.getInstance().buildResponseJson();
                    if (responseJsonObject != null && responseJsonObject.length() > 0) {
                        extras.put("touchInfo", responseJsonObject);
                        TouchRecord record = TouchRecordManager.getInstance().getTouchRecord();
                        if (record != null) {
                            extras.put("touchType", record.moved ? "move" : "click");
                        }
                        Logger.getLogger().debug(logTag, "responseViewJson", responseJsonObject);
                    }
                }
                Log.Builder builder = new Log.Builder("").value(event.duration).tag("metricx.response.duration")
                                .reportChannel("m0").lv4LocalStatus(true);
                builder.optional(extras);
                Babel.report(builder.build());
            }
        });
    }
    
    @Override
    public void onSingleModelAdded(int jsFrame, SingleRespondLaggyModel model) {
        // Stored only while monitoring is enabled, so models seen before setConfig(true, …) are
        // lost.
        Logger.getLogger().debug(logTag, "onEnterJsPage", enabled, pageEnabled, model.getMrnName());
        if (!enabled) {
            return;
        }
        jsModels.put(jsFrame, model);
    }
    
    @Override
    public void onActivityStarted(Activity activity, int activityResumedCounter) {
        if (!enabled) {
            return;
        }
        enterPage(activity);
    }
    
    @Override
    public void onSingleModelUpdated(int frame, SingleRespondLaggyModel model) {
        Logger.getLogger().debug(logTag, "onEnterPicassoJsPage", enabled, pageEnabled, model.getPicassoId());
        if (!enabled) {
            return;
        }
        picassoModels.put(frame, model);
    }
    
    /**
     * Matches onDispatchStart through type 3. Duration is the current uptime minus startTime, so
     * the start timestamp must come from the same uptime clock.
     */
    @Override
    public void onDispatchEnd(int jsFrame, long timestamp) {
        Logger.getLogger().debug(logTag, "onJsResponseEnd", pageName, timestamp);
        int eventId = makeEventId(timestamp, 3);
        cancelTimeout(eventId);
        ResponseEvent event = pendingEvents.remove(eventId);
        if (event == null) {
            return;
        }
        event.duration = SystemClock.uptimeMillis() - event.startTime;
        reportEvent(event);
    }
    
    /**
     * Builds an "mrn" event with techStack "js" and adds the model's MRN fields when a model is
     * stored for this frame.
     */
    @Override
    public void onDispatchStart(int frame, long timestamp) {
        Logger.getLogger().debug(logTag, "onJsResponseStart", pageName, timestamp, pageEnabled);
        if (!pageEnabled) {
            return;
        }
        int eventId = makeEventId(timestamp, 3);
        ResponseEvent jsEvent = new ResponseEvent(timestamp, pageName, "mrn", activityRef != null ? activityRef.get() : null, "response", "js");
        SingleRespondLaggyModel model = jsModels.get(frame);
        jsEvent.extras = AppUtils.getPageExtras(activityRef != null ? activityRef.get() : null, "response");
        if (model != null) {
            if (jsEvent.extras == null) {
                jsEvent.extras = new HashMap<>();
            }
            jsEvent.extras.put("mrn_name", model.getMrnName());
            jsEvent.extras.put("mrn_biz", model.getMrnBiz());
            jsEvent.extras.put("mrn_component", model.getMrnComponent());
            jsEvent.extras.put("mrn_bundle_version", model.getMrnBundleVersion());
        }
        pendingEvents.put(eventId, jsEvent);
        scheduleTimeout(eventId);
    }
    
    /**
     * The timestamp Long.MAX_VALUE means "end all MSC events", and duration then carries the end
     * time. Otherwise duration is also an end time, not a length: a start of 1000 and a duration
     * argument of 1250 report 250.
     */
    @Override
    public void onReportEvent(long timestamp, long duration, Map<String, Object> extras) {
        Logger.getLogger().debug(logTag, "onMscResponseEnd", pageName, timestamp);
        if (timestamp == Long.MAX_VALUE) {
            forceEndMscEvents(duration, extras);
            return;
        }
        // Type 5 matches the ids built in onReportNamedEvent.
        int eventId = makeEventId(timestamp, 5);
        
        cancelTimeout(eventId);
        ResponseEvent event = pendingEvents.remove(eventId);
        if (event == null) {
            return;
        }
        if (extras != null) {
            if (event.extras == null) {
                event.extras = new HashMap<>();
            }
            event.extras.putAll(extras);
        }
        
        event.duration = duration - event.startTime;
        reportEvent(event);
    }
    
    /**
     * The event is marked `reported` so forceEndMscEvents can find it, and the type is stored both
     * as the event type and as renderType.
     */
    @Override
    public void onReportNamedEvent(String type, long time) {
        Logger.getLogger().debug(logTag, "onMscResponseStart", pageName, time, pageEnabled);
        if (!pageEnabled) {
            return;
        }
        int eventId = makeEventId(time, 5);
        ResponseEvent event = new ResponseEvent(time, pageName, type, activityRef != null ? activityRef.get() : null, "response", "js");
        event.reported = true;
        event.extras = AppUtils.getPageExtras(activityRef != null ? activityRef.get() : null, "response");
        if (event.extras == null) {
            event.extras = new HashMap<>();
        }
        event.extras.put("renderType", type);
        pendingEvents.put(eventId, event);
        scheduleTimeout(eventId);
    }
    
    /**
     * Native end, matched to onPreResponseStart by type 6; pageId is not used.
     */
    @Override
    public void onPreResponseEnd(int pageId, long timestamp) {
        Logger.getLogger().debug(logTag, "onNativeResponseEnd", pageName, timestamp);
        int eventId = makeEventId(timestamp, 6);
        cancelTimeout(eventId);
        ResponseEvent event = pendingEvents.remove(eventId);
        if (event == null) {
            return;
        }
        event.duration = SystemClock.uptimeMillis() - event.startTime;
        reportEvent(event);
    }
    
    /**
     * Native events take only the page extras; AppUtils may return null here and that is left as
     * is.
     */
    @Override
    public void onPreResponseStart(int pageId, long timestamp) {
        Logger.getLogger().debug(logTag, "onNativeResponseStart", pageName, timestamp, pageEnabled);
        if (!pageEnabled) {
            return;
        }
        int eventId = makeEventId(timestamp, 6);
        ResponseEvent event = new ResponseEvent(timestamp, pageName, "native", activityRef != null ? activityRef.get() : null, "response", "native");
        event.extras = AppUtils.getPageExtras(activityRef != null ? activityRef.get() : null, "response");
        pendingEvents.put(eventId, event);
        scheduleTimeout(eventId);
    }
    
    /**
     * Picasso end, matched to onRenderStart by type 4.
     */
    @Override
    public void onRenderEnd(int nativePage, long timestamp) {
        Logger.getLogger().debug(logTag, "onPicassoJsResponseEnd", pageName, timestamp);
        int eventId = makeEventId(timestamp, 4);
        cancelTimeout(eventId);
        ResponseEvent event = pendingEvents.remove(eventId);
        if (event == null) {
            return;
        }
        event.duration = SystemClock.uptimeMillis() - event.startTime;
        reportEvent(event);
    }
    
    @Override
    public void onRenderStart(int nativePage, long timestamp) {
        Logger.getLogger().debug(logTag, "onPicassoJsResponseStart", pageName, timestamp, pageEnabled);
        if (!pageEnabled) {
            return;
        }
        int eventId = makeEventId(timestamp, 4);
        ResponseEvent event = new ResponseEvent(timestamp, pageName, "picasso", activityRef != null ? activityRef.get() : null, "response", "js");
        event.extras = AppUtils.getPageExtras(activityRef != null ? activityRef.get() : null, "response");
        SingleRespondLaggyModel model = picassoModels.get(nativePage);
        if (model != null) {
            if (event.extras == null) {
                event.extras = new HashMap<>();
            }
            event.extras.put("picassoId", model.getPicassoId());
            event.extras.put("jsVersion", model.getJsVersion());
            event.extras.put("divaVersion", model.getDivaVersion());
        }
        pendingEvents.put(eventId, event);
        scheduleTimeout(eventId);
    }
    
    /**
     * When the page name is empty, the page stays disabled and a touch callback tries to resolve
     * the name on the first touch, then checks remote config. Once a name is found, later touches
     * do nothing. activityRef is updated in both cases.
     */
    public void enterPage(Activity activity) {
        pageName = AppUtils.getPageName(activity, activity.getClass().getName());
        if (TextUtils.isEmpty(pageName)) {
            pageEnabled = false;
            MetricsActivityWindowCallbackManager.getInstance().addTouchCallback(activity, new ActivityWindowTouchCallbackInterface() {
                @Override
                public void onActivityTouchEvent(@Nullable Activity activity, MotionEvent ev) {
                    if (TextUtils.isEmpty(pageName)) {
                        pageName = AppUtils.resolvePageName(activity, activity.getClass().getName());
                        pageEnabled = MetricsRemoteConfigManager.getInstance().isResponseEnabled(pageName);
                        Logger.getLogger().debug(logTag, "dispatchTouchEvent", pageName, pageEnabled);
                    }
                }
            });
        } else {
            pageEnabled = MetricsRemoteConfigManager.getInstance().isResponseEnabled(pageName);
            Logger.getLogger().debug(logTag, "enterPage", pageName, pageEnabled);
        }
        activityRef = new WeakReference<>(activity);
    }
    
    /**
     * Pending timeout messages are not removed; when they fire, handleTimeout finds no event and
     * returns.
     */
    public void clearAll() {
        pendingEvents.clear();
        jsModels.clear();
        picassoModels.clear();
    }
    
    /**
     * Sends the copy failure through exceptionCatcher together with the event's page and timing
     * fields.
     */
    void reportException(Throwable e, ResponseEvent event) {
        HashMap<String, Object> extras = new HashMap<>();
        extras.put("pageName", event.pageName);
        extras.put("techStack", event.techStack);
        extras.put("responseTime", String.valueOf(event.duration));
        extras.put("gatherSource", event.gatherSource);
        extras.put("pageBundle", event.pageBundle);
        extras.put("pageNickname", event.pageNickname);
        exceptionCatcher.reportException(e, extras);
    }
    
    // Low 30 bits of the timestamp plus a per-type offset bit
    private int makeEventId(long timestamp, int type) {
        // Adds one bit per type above bit 10: type 3 adds 8192, 4 adds 16384, 5 adds 32768 and 6
        // adds 65536, so timestamp 1000 with type 3 gives 9192. The largest result, 0x3fffffff +
        // 65536, still fits in a positive int.
        return (int) (timestamp & 0x3fffffffL) + (1 << (type + 10));
    }
    
    /**
     * Removes any still-queued timeout message whose `what` equals the id; nothing happens if it
     * already fired.
     */
    private void cancelTimeout(int eventId) {
        timeoutHandler.removeMessages(eventId);
    }
    
    /**
     * An instance field, initialised when the singleton is constructed and before any report can
     * use it.
     */
    private final CatchException exceptionCatcher = new CatchException("ResponseDelayMonitor", 1, 60 * 1000L);
}
