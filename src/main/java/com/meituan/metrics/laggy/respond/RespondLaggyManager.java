/*
 * Single entry point for response-lag events. It holds RespondLaggyListener and
 * ResponseDelayMonitor, in that order, and forwards each notify or report call to those whose
 * isEnabled is true. If at least one is enabled at construction, it creates a NativeLaggyManager
 * and subscribes to activity lifecycle and background events. On each resume it announces the
 * page, keyed by the activity's hashCode, and attaches native touch tracking. Going to the
 * background flushes the current page and clears the delay monitor.
 */
package com.meituan.metrics.laggy.respond;

import android.app.Activity;

import com.meituan.android.common.metricx.helpers.AppBus;
import com.meituan.metrics.laggy.respond.model.SingleRespondLaggyModel;
import com.meituan.metrics.lifecycle.MetricsActivityLifecycleCallback;
import com.meituan.metrics.lifecycle.MetricsActivityLifecycleManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 响应滞后监控入口, 将各阶段事件分发给已开启的监听器
 */
public final class RespondLaggyManager implements MetricsActivityLifecycleCallback, AppBus.OnBackgroundUIListener {
    private static volatile RespondLaggyManager instance;
    /**
     * 响应事件监听器
     */
    private final List<BaseResponseListener> listeners = new ArrayList<>();
    /**
     * 是否开启
     */
    private final boolean laggyEnabled;
    /**
     * 原生管理类
     */
    private final NativeLaggyManager nativeManager;

    /**
     * The listeners are added before hasEnabledListener runs, because its result depends on them.
     */
    private RespondLaggyManager() {
        listeners.add(RespondLaggyListener.getInstance());
        listeners.add(ResponseDelayMonitor.getInstance());
        // Computed once. If it is false, no native manager is created and no lifecycle or
        // background callbacks are registered, so those events never reach this object.
        laggyEnabled = hasEnabledListener();
        if (laggyEnabled) {
            nativeManager = new NativeLaggyManager();
            MetricsActivityLifecycleManager.getInstance().addActivityLifecycleCallback(this);
            AppBus.getInstance().addOnBackgroundUIListener(this, false);
        } else {
            nativeManager = null;
        }
    }

    private void notifyActivityStarted(Activity activity) {
        for (BaseResponseListener listener : listeners) {
            if (listener.isEnabled()) {
                // The page id is the activity's hashCode, the same id NativeLaggyManager uses for
                // taps.
                listener.onActivityStarted(activity, activity.hashCode());
            }
        }
    }

    private boolean hasEnabledListener() {
        boolean enabled = false;
        for (BaseResponseListener listener : listeners) {
            // True if any listener is enabled, and false when none is.
            enabled |= listener.isEnabled();
        }
        return enabled;
    }

    public static RespondLaggyManager getInstance() {
        if (instance == null) {
            synchronized (RespondLaggyManager.class) {
                if (instance == null) {
                    instance = new RespondLaggyManager();
                }
            }
        }
        return instance;
    }

    /**
     * Dispatch start and end must receive the same eventTime, because RespondLaggyListener keys
     * its timeout message on it.
     */
    public void notifyDispatchEnd(int pageId, long eventTime) {
        for (BaseResponseListener listener : listeners) {
            if (listener.isEnabled()) {
                listener.onDispatchEnd(pageId, eventTime);
            }
        }
    }

    public void notifyRenderEnd(int pageId, long eventTime) {
        for (BaseResponseListener listener : listeners) {
            if (listener.isEnabled()) {
                listener.onRenderEnd(pageId, eventTime);
            }
        }
    }

    public void notifySingleModelAdded(int pageId, SingleRespondLaggyModel model) {
        for (BaseResponseListener listener : listeners) {
            if (listener.isEnabled()) {
                listener.onSingleModelAdded(pageId, model);
            }
        }
    }

    @Deprecated
    public void recordMrnLaggy(int pageId, String pageName, String exchangeTime, String accessTime, String segment5, String bridgeTime) {
        // Builds an MRN single model from the given strings and adds it for the page.
        notifySingleModelAdded(pageId, new SingleRespondLaggyModel.MRNBuilder()
                .exchangeTime(exchangeTime).accessTime(accessTime).segment5(segment5).bridgeTime(bridgeTime)
                .pageName(pageName).build());
    }

    public void notifySingleModelUpdated(int pageId, SingleRespondLaggyModel model) {
        for (BaseResponseListener listener : listeners) {
            if (listener.isEnabled()) {
                listener.onSingleModelUpdated(pageId, model);
            }
        }
    }

    @Deprecated
    public void recordPicassoLaggy(int pageId, String pageName, String accessTime, String segment6, String funnel) {
        // Unlike the MRN path, this sends the built model as an update rather than an addition.
        notifySingleModelUpdated(pageId, new SingleRespondLaggyModel.PicassoBuilder()
                .accessTime(accessTime).segment6(segment6).funnel(funnel)
                .pageName(pageName).build());
    }

    /**
     * Package-private; NativeLaggyManager calls it with the tapping activity's hashCode.
     */
    void notifyPreResponseStart(int pageId, long eventTime) {
        for (BaseResponseListener listener : listeners) {
            if (listener.isEnabled()) {
                listener.onPreResponseStart(pageId, eventTime);
            }
        }
    }

    void notifyPreResponseEnd(int pageId, long eventTime) {
        for (BaseResponseListener listener : listeners) {
            if (listener.isEnabled()) {
                listener.onPreResponseEnd(pageId, eventTime);
            }
        }
    }

    public void notifyDispatchStart(int pageId, long eventTime) {
        for (BaseResponseListener listener : listeners) {
            if (listener.isEnabled()) {
                listener.onDispatchStart(pageId, eventTime);
            }
        }
    }

    public void notifyRenderStart(int pageId, long eventTime) {
        for (BaseResponseListener listener : listeners) {
            if (listener.isEnabled()) {
                listener.onRenderStart(pageId, eventTime);
            }
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Listener state is checked again on every resume; nativeManager is null when no listener
        // was enabled at construction.
        if (activity == null || !hasEnabledListener()) {
            return;
        }
        // Announcing the page first makes RespondLaggyListener flush the previous page before this
        // one becomes current.
        notifyActivityStarted(activity);
        if (nativeManager != null) {
            nativeManager.register(activity);
        }
    }

    @Override
    public void onBackground() {
        // Runs without checking isEnabled; flushCurrentPage does nothing when no page is current.
        RespondLaggyListener.getInstance().flushCurrentPage();
        ResponseDelayMonitor.getInstance().clearAll();
    }

    public void reportEvent(long eventType, long eventTime, Map<String, Object> props) {
        for (BaseResponseListener listener : listeners) {
            if (listener.isEnabled()) {
                listener.onReportEvent(eventType, eventTime, props);
            }
        }
    }

    public void reportNamedEvent(String eventName, long eventTime) {
        for (BaseResponseListener listener : listeners) {
            if (listener.isEnabled()) {
                listener.onReportNamedEvent(eventName, eventTime);
            }
        }
    }

    /**
     * Native responses are not measured while a JS page (MRN, Picasso, ...) is current: its
     * container reports them.
     */
    static boolean shouldSkipNative(String techStack) {
        // null and "native" give false; any other stack, for example "mrn", gives true.
        return techStack != null && !"native".equals(techStack);
    }

    public boolean isLaggyEnabled() {
        // Fixed at construction.
        return laggyEnabled;
    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    public static final long NO_TIMEOUT = Long.MAX_VALUE;
    public static final int PHASE_COUNT = 4;
    public static final int FLAG_DEFAULT = 1;
}
