/*
 * Turns a stream of scroll-change callbacks into a single scrolling or idle state using a 100 ms
 * debounce. Each onScrollChange marks scrolling, cancels the pending end check and posts a new
 * one. The state drops back to idle only after 100 ms with no further scroll changes. The listener
 * hears only real transitions, never repeats. release cancels every pending callback on the
 * handler and drops the listener.
 */
package com.sankuai.saas.foundation.mrn.focus;

import android.os.Handler;
import android.view.View;

import com.sankuai.saas.common.util.log.SaLogger;

public class ScrollChangeHelper {

    private static final int SCROLL_END_DELAY = 100;

    /**
     * The no-argument Handler binds to the Looper of the thread that creates this helper, so the
     * end-of-scroll runnable runs on that thread.
     */
    private final Handler handler = new Handler();
    private boolean isScrolling;

    private Runnable scrollEndRunnable;

    private OnScrollStateChangeListener listener;

    private void setScrolling(boolean scrolling) {
        // Guards against duplicate notifications: setting the same state twice notifies nothing.
        if (isScrolling != scrolling) {
            isScrolling = scrolling;
            if (listener != null) {
                listener.onScrollStateChanged(scrolling);
            }
        }
    }

    public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        // When HornUtils.isEnableKeyboard() is false, scroll events neither change state nor post
        // callbacks.
        if (!HornUtils.isEnableKeyboard()) {
            return;
        }
        SaLogger.debug("KVGN", "onScrollChange：" + "scrollX=" + scrollX + ",scrollY=" + scrollY + ",oldScrollX=" + oldScrollX + ",oldScrollY=" + oldScrollY);
        setScrolling(true);
        if (scrollEndRunnable != null) {
            // Cancels the previous end check, so a burst of scroll events at 30 ms intervals ends
            // 100 ms after the last one, not after the first.
            handler.removeCallbacks(scrollEndRunnable);
        }
        scrollEndRunnable = () -> setScrolling(false);
        // 延迟100毫秒检查滚动结束
        handler.postDelayed(scrollEndRunnable, SCROLL_END_DELAY);
    }

    public void release() {
        handler.removeCallbacksAndMessages(null);
        listener = null;
    }

    public boolean isScrolling() {
        return isScrolling;
    }

    public void setOnScrollStateChangeListener(OnScrollStateChangeListener listener) {
        this.listener = listener;
    }

    public interface OnScrollStateChangeListener {
        void onScrollStateChanged(boolean isScrolling);
    }

}
