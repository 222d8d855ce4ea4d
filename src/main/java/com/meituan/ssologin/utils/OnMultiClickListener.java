package com.meituan.ssologin.utils;

import android.os.SystemClock;
import android.view.View;

/**
 * A click listener that ignores repeated clicks: a click within {@link #MIN_CLICK_INTERVAL} ms of
 * the last accepted one does nothing, so a double tap cannot start a request or screen twice.
 */
public abstract class OnMultiClickListener implements View.OnClickListener {

    private static final long MIN_CLICK_INTERVAL = 500;

    private long lastClickTime;

    @Override
    public void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if (lastClickTime != 0 && now - lastClickTime < MIN_CLICK_INTERVAL) {
            return;
        }
        lastClickTime = now;
        onSingleClick(v);
    }

    protected abstract void onSingleClick(View v);
}
