/*
 * Measures the pre-response phase of a tap from native touch events. On ACTION_UP it stores the
 * event time and page id, announces the start, and posts a callback that waits for frames before
 * announcing the end with the same event time. Only one tap is tracked at a time: pendingEventTime
 * is -1 while idle and is reset when the end is sent. The touch handler is marked UI-thread, and
 * the rest runs through the main-looper handler and Choreographer, so the fields have no locking.
 */
package com.meituan.metrics.laggy.respond;

import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.Choreographer;
import android.view.MotionEvent;

import androidx.annotation.Nullable;
import androidx.annotation.UiThread;

import com.meituan.metrics.view.event.TouchRecordManager;
import com.meituan.metrics.view.event.ViewMotionEventModel;
import com.meituan.metrics.window.callback.MetricsActivityWindowCallbackManager;
import com.meituan.metrics.window.callback.WindowDispatchBeforeCallbackInterface;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 * Description: 基于 native 触摸事件的响应卡顿检测
 */
class NativeLaggyManager {
    /**
     * Token passed to Choreographer.postCallback on the reflection path; its toString only gives
     * it a readable name.
     */
    private static final Object FRAME_TOKEN = new Object() {
        @Override
        public String toString() {
            return "FRAME_CALLBACK_TOKEN";
        }
    };
    /**
     * Event time of the tap being tracked, or -1 when none is pending; onTouchUp also uses it as
     * the busy flag.
     */
    private long pendingEventTime = -1;
    /**
     * Page id of that tap, which is the activity's hashCode.
     */
    private int pendingPageId = -1;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Reflective handle to Choreographer.postCallback, looked up on first use and then cached.
     */
    private Method postCallbackMethod;
    /**
     * Cached value of Choreographer.CALLBACK_LAST; -1 means it has not been read yet.
     */
    private int callbackLastToken = -1;
    /**
     * Set once reflection throws; after that, every tap uses the frame-callback chain.
     */
    private boolean reflectionFailed = false;

    /**
     * 页面触控事件监听
     */
    private final WindowDispatchBeforeCallbackInterface windowCallback = new WindowDispatchBeforeCallbackInterface() {
        @Override
        public void onActivityTouchEvent(@Nullable Activity activity, MotionEvent event) {
            // Only the finger lift starts a measurement; a null event is ignored here.
            if (event != null && event.getAction() == MotionEvent.ACTION_UP) {
                onTouchUp(activity, event.getEventTime());
            }
        }

        @Override
        public void onDispatchBeforeTouchEvent(@Nullable Activity activity, MotionEvent motionEvent) {
            // Every event goes to the touch recorder before dispatch; lift events are also
            // recorded with the response_view_event tag.
            TouchRecordManager.getInstance().onTouchEvent(motionEvent);
            if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                ViewMotionEventModel.getInstance().onActivityTouch(activity, motionEvent, "response_view_event");
            }
        }
    };

    @UiThread
    private void onTouchUp(@Nullable Activity activity, long eventTime) {
        // A second tap that arrives before the first tap's end is sent is dropped, so each start
        // pairs with the end for the same event time.
        if (pendingEventTime != -1) {
            // ignore if there is a pending one
            return;
        }
        if (activity == null) {
            // activity not found
            return;
        }
        pendingEventTime = eventTime;
        // Uses the same hashCode id that RespondLaggyManager gives listeners on resume, so both
        // refer to the same page model.
        pendingPageId = activity.hashCode();
        // The start is announced before the post, so listeners arm their timeout before the end
        // can arrive.
        RespondLaggyManager.getInstance().notifyPreResponseStart(pendingPageId, eventTime);
        // start post chain
        mainHandler.post(postRunnable);
    }

    /**
     * 上报事件
     */
    private final Runnable reportRunnable = new Runnable() {
        @Override
        public void run() {
            // Reports only when both values are positive; after the end is sent, the tracker is
            // idle and the next lift can start a new measurement.
            if (pendingEventTime > 0 && pendingPageId > 0) {
                RespondLaggyManager.getInstance().notifyPreResponseEnd(pendingPageId, pendingEventTime);
                pendingEventTime = -1;
            }
        }
    };

    /**
     * 由 {@link #postRunnable} 注册, 在下一帧再注册 {@link #reportFrameCallback}
     */
    private final Choreographer.FrameCallback frameRepostCallback = new Choreographer.FrameCallback() {
        @Override
        public void doFrame(long frameTimeNanos) {
            // schedule frame to next vsync
            Choreographer.getInstance().postFrameCallback(reportFrameCallback);
        }
    };

    private final Choreographer.FrameCallback reportFrameCallback = new Choreographer.FrameCallback() {
        @Override
        public void doFrame(long frameTimeNanos) {
            // 在再下一帧的回调中上报
            reportRunnable.run();
        }
    };

    /**
     * 通过反射以 CALLBACK_LAST 类型提交上报回调；Android 12 及以上或反射失败时改用帧回调
     */
    private final Runnable postRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                // From Android 12 (API 31), or after any earlier failure, skips reflection and
                // uses the two-frame chain.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S || reflectionFailed) {
                    Choreographer.getInstance().postFrameCallback(frameRepostCallback);
                    return;
                }
                if (postCallbackMethod == null) {
                    Class<?> clz = Choreographer.getInstance().getClass();
                    // Choreographer.postCallback(int, Runnable, Object) is hidden, so it is looked
                    // up reflectively and made accessible.
                    postCallbackMethod = clz.getDeclaredMethod("postCallback", int.class, Runnable.class, Object.class);
                    postCallbackMethod.setAccessible(true);
                }

                if (callbackLastToken < 0) {
                    // CALLBACK_LAST is static, so the instance passed to get is ignored; the value
                    // is cached once it is non-negative.
                    Field field = Choreographer.getInstance().getClass().getDeclaredField("CALLBACK_LAST");
                    field.setAccessible(true);
                    callbackLastToken = (int) field.get(Choreographer.getInstance());
                }
                // 主动请求一帧
                postCallbackMethod.invoke(Choreographer.getInstance(), callbackLastToken, reportRunnable, FRAME_TOKEN);
            } catch (Exception e) {
                // A reflection failure falls back to the frame chain for this tap, so its end is
                // still sent. It also turns reflection off for later taps and clears both cached
                // handles.
                Choreographer.getInstance().postFrameCallback(frameRepostCallback);
                reflectionFailed = true;
                postCallbackMethod = null;
                callbackLastToken = -1;
                e.printStackTrace();
            }
        }
    };

    /**
     * Attaches the touch callback to the activity's window; RespondLaggyManager calls this on each
     * resume.
     */
    public void register(Activity activity) {
        MetricsActivityWindowCallbackManager.getInstance()
                .addTouchCallback(activity, windowCallback);
    }
}
