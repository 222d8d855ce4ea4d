/*
 * Samples the visible view tree of an activity's content view on the main thread and feeds each
 * snapshot into the current FspBean. start stores the bean and posts a start message after half
 * the sample interval; that message attaches a throttled pre-draw listener and a global-layout
 * listener, each collecting visible views breadth-first into collectItem. Every new item restarts
 * a report timer whose expiry sends status 0 to the callback. stop detaches the listeners and
 * returns the bean, while ViewGroups met during traversal are kept weakly for scroll-state
 * comparison.
 */
package com.meituan.metrics.fsp.sampler;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.NonNull;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.meituan.metrics.fsp.FspBean;
import com.meituan.metrics.fsp.FspConfig;
import com.meituan.metrics.fsp.FspScrollBean;
import com.meituan.metrics.fsp.MetricsFspDetector;
import com.meituan.metrics.util.ViewUtils;

import java.util.ArrayDeque;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * 遍历每个View节点，取出有交互意义的点
 */
public class FspViewAreaSampler implements FspViewSamplerImpl {
    /**
     * MSG_REPORT makes the callback report status 0; MSG_START attaches listeners to the Activity
     * carried in obj.
     */
    private static final int MSG_REPORT = 1;
    private static final int MSG_START = 2;

    private FspConfig config;
    private FspViewSamplerCallBack callBack;

    // 是否已经结束测量
    private boolean finished = false;

    /**
     * Set when a leaf view extending below the screen bottom is seen during a bottom check; reset
     * only in stop, so the interactive time is recorded at most once per measurement.
     */
    private boolean reachedBottom = false;

    // 采样中的bean
    private volatile FspBean currentBean;
    /**
     * These flags record whether each listener was added, so stop removes only what was attached.
     */
    private volatile boolean preDrawAttached = false;
    // 页面内容根View
    private ViewGroup contentView;
    private int activityId;
    // 采样间隔
    private int interval;
    /**
     * Time of the latest sample; used both for throttling and as the timestamp passed to
     * collectItem and setInteractiveTime.
     */
    private long lastSampleTime;
    // 最后一次采样点后，多久上报
    private int reportDelay;

    private volatile boolean layoutAttached = false;

    // 保留遍历过的ViewGroup，用于检测滑动状态
    private final Set<View> scrollViews = Collections.newSetFromMap(new WeakHashMap<View, Boolean>());
    private final Map<View, FspScrollBean> scrollBeans = new WeakHashMap<>();

    /**
     * Bound to the main looper, so the start step and the report timer run on the UI thread where
     * the view tree is read.
     */
    private final Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                case MSG_REPORT:
                    if (callBack != null) {
                        callBack.onResult(activityId, 0);
                    }
                    break;
                case MSG_START:
                    if (msg.obj instanceof Activity) {
                        Activity activity = (Activity) msg.obj;
                        // A finishing activity gets no listeners, no timer and no callback.
                        if (activity.isFinishing()) {
                            return;
                        }

                        // The activity's hashCode is the id later passed to every callback.
                        activityId = activity.hashCode();
                        contentView = (ViewGroup) activity.findViewById(android.R.id.content);
                        if (contentView == null) {
                            if (callBack != null) {
                                // A missing content view reports status 4 and stops without
                                // attaching listeners.
                                callBack.onResult(activityId, 4);
                            }

                            return;
                        }

                        preDrawAttached = true;
                        contentView.getViewTreeObserver().addOnPreDrawListener(preDrawListener);

                        layoutAttached = true;
                        contentView.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);

                        // 开始上报计时
                        handler.sendEmptyMessageDelayed(MSG_REPORT, reportDelay);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void setConfig(FspConfig config) {
        this.config = config;
    }

    @Override
    public void setCallBack(FspViewSamplerCallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    public void start(Activity activity, FspBean bean) {
        startSampling(activity, bean);
    }

    @Override
    public FspBean findBean(Activity activity, long blockUntil) {
        // Always null; this sampler does not look beans up.
        return null;
    }

    private ViewTreeObserver.OnPreDrawListener preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
        @Override
        public boolean onPreDraw() {
            // 未到采样间隔则跳过
            if (System.currentTimeMillis() - lastSampleTime < interval) {
                return true;
            }

            // The screen rect is filled lazily from the content view's bounds while it is missing
            // or empty.
            if (currentBean.getScreenRect() == null || currentBean.getScreenRect().width() == 0 || currentBean.getScreenRect().height() == 0) {
                currentBean.setScreenRect(ViewUtils.getViewRect(contentView));
            }

            lastSampleTime = System.currentTimeMillis();
            // Pre-draw sampling never runs the bottom check.
            Map<View, View> views = collectVisibleViews(contentView, false);
            // 有新的采样点时，上报延迟重新计时
            if (currentBean.collectItem(views, lastSampleTime)) {
                handler.removeMessages(MSG_REPORT);
                handler.sendEmptyMessageDelayed(MSG_REPORT, reportDelay);
            }

            // Returning true lets the frame draw normally.
            return true;
        }
    };

    private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            if (currentBean.getScreenRect() == null || currentBean.getScreenRect().width() == 0 || currentBean.getScreenRect().height() == 0) {
                currentBean.setScreenRect(ViewUtils.getViewRect(contentView));
            }

            lastSampleTime = System.currentTimeMillis();
            // Layout passes are not throttled, and only they run the bottom check, when the config
            // enables it.
            Map<View, View> views = collectVisibleViews(contentView, config.isBottomCheckEnabled());

            // 有新的采样点时，上报延迟重新计时
            if (currentBean.collectItem(views, lastSampleTime)) {
                handler.removeMessages(MSG_REPORT);
                handler.sendEmptyMessageDelayed(MSG_REPORT, reportDelay);
            }
        }
    };

    private void startSampling(Activity activity, FspBean bean) {
        this.currentBean = bean;

        scrollViews.clear();
        scrollBeans.clear();

        interval = config.getSampleInterval();
        reportDelay = config.getReportDelay(activity.getClass().getName(), MetricsFspDetector.getInstance().getDefaultReportDelay());

        // Cancels any start or report message left from an earlier run before scheduling this one.
        handler.removeCallbacksAndMessages(null);

        Message message = handler.obtainMessage();
        message.what = MSG_START;
        message.obj = activity;
        // The start is delayed by half the interval, e.g. 50 ms for an interval of 100.
        handler.sendMessageDelayed(message, interval / 2);

        // Clearing finished makes the next stop take effect.
        finished = false;
    }

    @Override
    public FspBean stop(int type) {
        // A repeated stop, or a stop with no bean, returns null and changes nothing.
        if (finished || currentBean == null) {
            return null;
        }

        finished = true;
        reachedBottom = false;

        handler.removeCallbacksAndMessages(null);

        FspBean bean = currentBean;
        bean.setFspType(type);
        // Receives the current wall-clock time in milliseconds.
        bean.setFspDuration(System.currentTimeMillis());

        // Ownership of the bean passes to the caller; a later stop returns null.
        currentBean = null;

        if (preDrawAttached && contentView != null) {
            contentView.getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
        }
        preDrawAttached = false;

        if (layoutAttached && contentView != null) {
            contentView.getViewTreeObserver().removeOnGlobalLayoutListener(globalLayoutListener);
        }
        layoutAttached = false;
        contentView = null;

        return bean;
    }

    @Override
    public void saveScrollState() {
        // Snapshots the scroll state of every remembered ViewGroup; views whose state is null are
        // skipped and keep any older snapshot.
        for (View scrollView : scrollViews) {
            FspScrollBean bean = ViewUtils.getScrollState(scrollView);
            if (bean == null) {
                continue;
            }
            scrollBeans.put(scrollView, bean);
        }
    }

    @Override
    public boolean hasScrollChanged() {
        // True as soon as one view with a saved snapshot now reports a different state; views
        // without a snapshot or current state are ignored, so nothing saved yields false.
        for (View scrollView : scrollViews) {
            if (scrollBeans.containsKey(scrollView)) {
                FspScrollBean bean = ViewUtils.getScrollState(scrollView);
                if (bean == null) {
                    continue;
                }

                if (!bean.equals(scrollBeans.get(scrollView))) {
                    return true;
                }
            }
        }
        return false;
    }

    // 广度遍历拿到所有可见View，以及它所属的容器
    private Map<View, View> collectVisibleViews(View view, boolean dragMenu) {
        ArrayDeque<Pair<View, View>> deque = new ArrayDeque<>();
        Map<View, View> viewMap = new HashMap<>();

        deque.addLast(new Pair<>(view, null));

        while (!deque.isEmpty()) {
            Pair<View, View> pair = deque.pollFirst();
            View preView = pair.first;
            View parentView = pair.second;

            if (preView == null || preView.getVisibility() != View.VISIBLE) {
                continue;
            }

            viewMap.put(preView, parentView);

            if (preView instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) preView;
                scrollViews.add(group);

                if (ViewUtils.isScrollable(group)) {
                    // A scrollable group becomes the container for its children, while it maps to
                    // its own outer container; e.g. content view to null, a scrollable list under
                    // it to null, the list's items to the list.
                    parentView = group;
                }

                for (int i = 0; i < group.getChildCount(); i ++) {
                    deque.addLast(new Pair<>(group.getChildAt(i), parentView));
                }
            } else {
                if (!reachedBottom && dragMenu) {
                    Rect rect = ViewUtils.getViewRect(preView);
                    // Compares against the screen rect the listener has just filled; the first
                    // leaf past the bottom records the current sample time as the interactive
                    // time.
                    if (rect.bottom > currentBean.getScreenRect().bottom) {
                        System.out.println("MetricsFsp reachBottom " + preView.getClass().getSimpleName() + " " + ViewUtils.getViewRect(preView));

                        currentBean.setInteractiveTime(lastSampleTime);
                        reachedBottom = true;
                    }
                }

            }
        }

        return viewMap;
    }
}
