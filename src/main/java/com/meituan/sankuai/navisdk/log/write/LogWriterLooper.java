/*
 * Drives periodic log flushing through the context. In the old style a CountDownTimer calls
 * flushLog every five seconds for Integer.MAX_VALUE ms, about 24.8 days, with nothing done at the
 * end. In the new style start calls flushLog once and stop leaves the timer alone.
 */
package com.meituan.sankuai.navisdk.log.write;

import android.os.CountDownTimer;

import androidx.annotation.NonNull;

import com.meituan.sankuai.navisdk.base.BaseConfig;
import com.meituan.sankuai.navisdk.log.ILogManagerContext;

/**
 * 日志保存定时器
 */

public class LogWriterLooper {



    public static final int TICK_INTERVAL_MS = 5000;

    /**
     * The timer is built with the instance, and onTick reads context, which the constructor sets
     * before start can run.
     */
    private CountDownTimer timer = new CountDownTimer(Integer.MAX_VALUE, TICK_INTERVAL_MS) {

        @Override
        public void onTick(long millisUntilFinished) {
            context.flushLog();
        }

        @Override
        public void onFinish() {
            // ignore
        }
    };

    @NonNull
    private ILogManagerContext context;

    public LogWriterLooper(@NonNull ILogManagerContext context) {
        this.context = context;
    }

    /**
     * 定时写日志
     */
    public void start() {
        if (BaseConfig.getInstance().getLogConfig().isLogWriteNewStyle()) {
            context.flushLog();
        } else {
            timer.start();
        }
    }

    public void stop() {
        if (!BaseConfig.getInstance().getLogConfig().isLogWriteNewStyle()) {
            timer.cancel();
        }
    }

}
