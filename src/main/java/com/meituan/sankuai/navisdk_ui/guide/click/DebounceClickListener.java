/*
 * Wraps View clicks so that subclasses get onDebouncedClick at most once per interval, measured
 * from the last click that was let through. DEFAULT_INTERVAL (3000 ms) applies when no interval is
 * given.
 */
package com.meituan.sankuai.navisdk_ui.guide.click;

import android.view.View;

/**
 * @description: 防抖点击事件类
 **/

public abstract class DebounceClickListener implements View.OnClickListener {

    public static final int DEFAULT_INTERVAL = 3000;

    private long lastClickTime = 0;

    private int intervalMillis;

    public DebounceClickListener() {
        this(DEFAULT_INTERVAL);
    }

    public DebounceClickListener(int intervalMillis) {
        this.intervalMillis = intervalMillis;
    }

    @Override
    public void onClick(View v) {
        long currentTimeMillis = System.currentTimeMillis();
        long intervalTime = currentTimeMillis - lastClickTime;
        // A tap exactly one interval after the last accepted click passes: accepted at 10000, tap
        // at 11000 ignored, tap at 13000 accepted.
        if (intervalTime < intervalMillis) {
            return;
        }
        lastClickTime = currentTimeMillis;
        onDebouncedClick(v);
    }

    public abstract void onDebouncedClick(View v);
}
