/*
 * Measures frame rate on Android N and later from per-frame FrameMetrics and adds it to page,
 * scroll and custom FpsEvents. Each frame's total duration becomes an fps value added to every
 * open event and kept as the real-time value. Decor-view scroll callbacks open a scroll event and
 * schedule an idle check on the main thread, which then commits or discards the scroll on the
 * given handler. A page ends on activity stop or when a different fragment resumes; page and
 * committed scroll events with a positive average are then submitted to the cache manager on a
 * worker thread.
 */
package com.meituan.metrics.sampler.fps;

import android.app.Activity;
import android.app.Fragment;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.FrameMetrics;
import android.view.ViewTreeObserver;
import android.view.Window;

import androidx.annotation.RequiresApi;

import com.meituan.android.common.metricx.helpers.UserActionsProvider;
import com.meituan.metrics.cache.MetricsCacheManager;
import com.meituan.metrics.config.MetricsLocalSwitchConfigManager;
import com.meituan.metrics.config.MetricsRemoteConfigManager;
import com.meituan.metrics.lifecycle.MetricsActivityLifecycleManager;
import com.meituan.metrics.sampler.MetricsSampler;
import com.meituan.metrics.util.AppUtils;
import com.meituan.metrics.util.TimeUtil;
import com.meituan.metrics.util.thread.Task;
import com.meituan.metrics.util.thread.ThreadManager;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

@RequiresApi(Build.VERSION_CODES.N)
public class MetricsFpsSamplerNougatImpl implements MetricsSampler {
    /**
     * One frame at 60 fps is 1000/60 ms; frames shorter than this count as MAX_FPS.
     */
    private static final double FRAME_INTERVAL_MS = 16.666666666666668;
    private static final double MAX_FPS = 60.0;
    //滑动Idle状态延时时间
    private static final int SCROLL_IDLE_DELAY = 80;

    /**
     * A concurrent map lets custom intervals be added and removed while the frame listener
     * iterates the values on the handler thread.
     */
    private Map<String, FpsEvent> customEvents;
    /**
     * Volatile and read once into a local by the frame listener, so a reset to null between check
     * and use cannot break it.
     */
    private volatile FpsEvent pageEvent;
    private final boolean pageEnabled;
    private FpsEvent scrollEvent;
    /**
     * Accumulates every committed scroll of the current page; guarded by the instance lock.
     */
    private FpsEvent completedScrollEvent;
    private long lastScrollTime;
    private final boolean scrollEnabled;
    private final boolean customEnabled;
    //滑动Idle状态切换标志位
    private boolean scrollIdlePending;
    /**
     * Frame metrics and the scroll start, end and commit tasks run on this handler; mainHandler
     * runs only the idle check.
     */
    private final Handler handler;
    private Handler mainHandler;

    private double currentFps;

    /**
     * The three enable flags are read once here; later remote config changes do not affect this
     * instance.
     */
    public MetricsFpsSamplerNougatImpl(Handler handler) {
        customEvents = new ConcurrentHashMap<>();
        scrollIdlePending = false;
        mainHandler = new Handler(Looper.getMainLooper());
        this.handler = handler;
        this.pageEnabled = MetricsRemoteConfigManager.getInstance().isFpsPageEnabled();
        this.customEnabled = MetricsRemoteConfigManager.getInstance().isFpsCustomEnabled();
        this.scrollEnabled = MetricsRemoteConfigManager.getInstance().isFpsScrollEnabled();
    }

    private final Window.OnFrameMetricsAvailableListener frameMetricsListener = new Window.OnFrameMetricsAvailableListener() {
        @Override
        public void onFrameMetricsAvailable(Window window, android.view.FrameMetrics frameMetrics, int dropCountSinceLastInvocation) {
            double currentFps;
            // getMetric returns nanoseconds as a long, so the division is integer and truncates; a
            // 33.9 ms frame becomes 33 ms and about 30.3 fps, while a 12 ms frame counts as 60.
            double totalDuration = (frameMetrics.getMetric(FrameMetrics.TOTAL_DURATION)) / 1000000;//单位（ms）
            if (totalDuration < FRAME_INTERVAL_MS) {//小于一帧时长按照60帧计算
                currentFps = MAX_FPS;
            } else {
                currentFps = 1000d / totalDuration;//换算成fps
            }
            if (customEvents != null && !customEvents.isEmpty()) {
                for (FpsEvent event : customEvents.values()) {
                    event.addFps(currentFps);
                }
            }
            FpsEvent page = pageEvent;
            if (page != null) {
                page.addFps(currentFps);
            }
            // Only frames that arrive while a scroll is open are added to it.
            if (scrollEvent != null) {
                scrollEvent.addFps(currentFps);
            }
            MetricsFpsSamplerNougatImpl.this.currentFps = currentFps;
        }
    };


    /**
     * Runs on the main thread once no scroll callback has arrived for SCROLL_IDLE_DELAY ms.
     */
    private Runnable idleCheckTask = new Runnable() {
        @Override
        public void run() {
            scrollIdlePending = false;//修改标志位，等待下一次Scroll事件
            long currentScrollTime = TimeUtil.elapsedTimeMillis();
            // lastScrollTime holds the start of the gesture, not its last movement; a scroll
            // starting at 1000 and idle-checked at 1230 is committed (230 > 160), one checked at
            // 1110 is discarded.
            if (currentScrollTime - lastScrollTime > SCROLL_IDLE_DELAY * 2) {
                handler.post(scrollCommitTask);
            } else {
                handler.post(scrollEndTask);
            }
        }
    };

    /**
     * 监听DecorView的滚动变化
     */
    private final ViewTreeObserver.OnScrollChangedListener scrollListener = new ViewTreeObserver.OnScrollChangedListener() {
        @Override
        public void onScrollChanged() {
            //两次滑动小于SCROLL_IDLE_DELAY ms，中间的滑动事件则被短路。
            mainHandler.removeCallbacks(idleCheckTask);
            // Only the first callback of a gesture records its start and opens an event; later
            // ones just push the idle check back by 80 ms.
            if (!scrollIdlePending) {
                scrollIdlePending = true;//未初始化，首次Scroll。
                lastScrollTime = TimeUtil.elapsedTimeMillis();
                handler.post(scrollStartTask);
            }
            mainHandler.postDelayed(idleCheckTask, SCROLL_IDLE_DELAY);
        }
    };


    private Runnable scrollStartTask = new Runnable() {
        @Override
        public void run() {
            scrollEvent = new FpsEvent("scroll", UserActionsProvider.getInstance().getCurrentPageTag());
        }
    };

    private Runnable scrollEndTask = new Runnable() {
        @Override
        public void run() {
            scrollEvent = null;
        }
    };

    private Runnable scrollCommitTask = new Runnable() {
        @Override
        public void run() {
            // The first committed scroll becomes the page's scroll event, tagged with the current
            // page; later ones merge into it. The lock is shared with onActivityStart and
            // finishPage.
            synchronized (MetricsFpsSamplerNougatImpl.this) {
                if (completedScrollEvent == null) {
                    if (scrollEvent != null) {
                        completedScrollEvent = scrollEvent;
                        completedScrollEvent.setPageName(UserActionsProvider.getInstance().getCurrentPageTag());
                        completedScrollEvent.setTag(UserActionsProvider.getInstance().getCurrentPageTag());
                    }
                } else if (scrollEvent != null) {
                    completedScrollEvent.merge(scrollEvent);
                }
            }
            scrollEvent = null;
        }
    };

    @Override
    public void onActivityStart(Activity activity) {
        // With fps disabled for this page, open page and committed scroll data are discarded
        // unreported and frame callbacks stop.
        if (!MetricsLocalSwitchConfigManager.getInstance().isFpsEnabled(AppUtils.getPageName(activity, null))) {
            currentFps = 0;

            if (pageEnabled) {
                pageEvent = null;
            }
            if (scrollEnabled) {
                handler.removeCallbacks(scrollCommitTask);
                synchronized (this) {
                    completedScrollEvent = null;
                }
            }
            Window window =  activity.getWindow();
            if (null != window && null != frameMetricsListener) {
                window.removeOnFrameMetricsAvailableListener(frameMetricsListener);
            }
            return;
        }

        Window window = activity.getWindow();
        if (pageEnabled) {
            // A new page event replaces any earlier one without reporting it.
            pageEvent = new FpsEvent("page", UserActionsProvider.getInstance().getCurrentPageTag());
            pageEvent.setTag(UserActionsProvider.getInstance().getCurrentPageTag());
            pageEvent.setPageName(UserActionsProvider.getInstance().getCurrentPageTag());
        }

        if (scrollEnabled) {
            window.getDecorView().getViewTreeObserver().addOnScrollChangedListener(scrollListener);
        }

        // Frame callbacks are delivered on the given handler.
        window.addOnFrameMetricsAvailableListener(frameMetricsListener, handler);

    }

    @Override
    public void onActivityStop(Activity activity) {
        // Reports the page under the current fragment as key, then forgets that fragment.
        Object key = MetricsActivityLifecycleManager.getInstance().getCurrentFragment();
        finishPage(activity, key);

        MetricsActivityLifecycleManager.getInstance().clearCurrentFragment();
    }

    /**
     * Only framework or AndroidX fragments are tracked; other objects are ignored. A fragment not
     * yet attached to an activity is just recorded as current.
     */
    public void onFragmentResumed(Object page) {
        Activity activity = null;
        boolean isKeyEnabled = false;
        if (page instanceof Fragment) {
            activity = ((Fragment) page).getActivity();
            isKeyEnabled = true;
        } else if (page instanceof androidx.fragment.app.Fragment) {
            activity = ((androidx.fragment.app.Fragment) page).getActivity();
            isKeyEnabled = true;
        }

        if (activity == null) {
            if (isKeyEnabled) {
                MetricsActivityLifecycleManager.getInstance().setCurrentFragment(page);
            }
            return;
        }

        Object key = MetricsActivityLifecycleManager.getInstance().getCurrentFragment();
        if (key == page) {
            return; //同一个Fragment重复resume，需要过滤
        }

        // The first fragment only becomes the key; the page event already open since activity
        // start continues.
        if (key == null) {
            MetricsActivityLifecycleManager.getInstance().setCurrentFragment(page);
            return;
        }

        // Closes the previous fragment's page, then reopens listeners and a fresh page event for
        // the new one.
        finishPage(activity, key);
        //替换lastKey
        MetricsActivityLifecycleManager.getInstance().setCurrentFragment(page);
        //重新开启Window监听
        onActivityStart(activity);

    }

    /**
     * Detaches the frame listener, attaches page extras for the key, reports the page and
     * committed scroll events, clears them and removes the scroll listeners.
     */
    private void finishPage(Activity activity, Object key) {
        Window window = activity.getWindow();
        window.removeOnFrameMetricsAvailableListener(frameMetricsListener);

        if (pageEnabled) {
            if (pageEvent != null) {
                pageEvent.extras = AppUtils.getPageExtras(activity, key, "fps_page");
            }
            reportEvent(pageEvent);
            pageEvent = null;
        }

        if (scrollEnabled) {
            // A commit still queued on the handler is dropped, so that scroll is not merged into
            // the event reported here.
            handler.removeCallbacks(scrollCommitTask);
            synchronized (this) {
                if (completedScrollEvent != null) {
                    completedScrollEvent.extras = AppUtils.getPageExtras(activity, key, "fps_scroll");
                }
                reportEvent(completedScrollEvent);
                completedScrollEvent = null;
            }
            mainHandler.removeCallbacks(idleCheckTask);
            window.getDecorView().getViewTreeObserver().removeOnScrollChangedListener(scrollListener);
        }
    }

    private void reportEvent(final FpsEvent event) {
        if (event != null) {
            // Only events with a positive average are submitted; reporting runs on a ThreadManager
            // task, not on the caller's thread.
            if (event.getAvgFps() > 0) {
                ThreadManager.getInstance().submit(new Task() {
                    @Override
                    public void doRun() {
                        MetricsCacheManager.getInstance().handleEvent(event);
                    }
                });
            }
        }
    }

    /**
     * Mark the start of a custom interval.
     *
     * @param tag string which identifies this interval. Should be unique
     */
    public void startCustomFps(final String tag) {
        // Reusing a tag replaces its open event without reporting it.
        if (!customEnabled) {
            return;
        }
        FpsEvent event = new FpsEvent("custom", tag);
        event.setPageName(UserActionsProvider.getInstance().getCurrentPageTag());
        customEvents.put(tag, event);
    }

    /**
     * End a custom interval
     *
     * @param tag string which identifies this interval. Should be unique
     */
    public void stopCustomFps(String tag, Map<String, Object> extensions) {
        if (!customEnabled) {
            return;
        }
        // An unknown or already stopped tag does nothing; a reported interval is removed so its
        // tag can be started again.
        FpsEvent event = customEvents.get(tag);
        if (event != null) {
            event.extras = extensions;
            reportEvent(event);
            customEvents.remove(tag);
        }
    }

    /**
     * Intentionally empty; data arrives through the frame listener instead.
     */
    @Override
    public void sample() {

    }

    /**
     * fps of the latest frame, or 0 after onActivityStart on a page with fps disabled.
     */
    public double getRealTimeFps() {
        return currentFps;
    }
}
