/*
 * Wraps an Android CountDownTimer that reports the remaining whole seconds as retry text on each
 * tick and runs an optional completion callback at the end. Instances come only from create.
 * start, cancel and the finish callback keep the running flag in step with the timer.
 */
package com.meituan.android.yoda.util;

import android.os.CountDownTimer;

import com.meituan.android.yoda.interfaces.IEventCallback;
import com.meituan.android.yoda.interfaces.IEventParamCallback;

/**
 * 自定义的倒计时控制器
 * <p>
 */
public class YodaCountDownTimer {

    // Android的内置的倒计时计数器,核心组件
    private CountDownTimer timer;

    // 标识是否正在计时
    private boolean running = false;

    /**
     * 构造器
     *
     * @param millisInFuture    倒计时的总数（单位毫秒）
     * @param countDownInterval 多少毫秒后刷新一次
     * @param paramCallback     倒计时开始后的定制功能,这里可以修改实际的显示
     * @param eventCallback     完成计时的回调事件
     */
    private YodaCountDownTimer(long millisInFuture,
                               long countDownInterval,
                               final IEventParamCallback<String> paramCallback,
                               final IEventCallback eventCallback) {
        timer = new CountDownTimer(millisInFuture, countDownInterval) {

            // Integer division truncates, so 59999 ms left gives "59s后重试". paramCallback is called
            // without a null check, so it must be non-null.
            @Override
            public void onTick(long millisUntilFinished) {
                //处理每隔多少秒出现的内容
                paramCallback.onEventParam(millisUntilFinished / 1000 + "s后重试");
            }

            // Clears running before the callback, so isRunning reads false inside it.
            // eventCallback may be null.
            @Override
            public void onFinish() {
                //做完成计时的标志位
                running = false;
                //倒计时完成
                if (eventCallback != null) {
                    eventCallback.onEvent();
                }
            }
        };
    }

    public static YodaCountDownTimer create(long millisInFuture,
                                            long countDownInterval,
                                            final IEventParamCallback<String> paramCallback,
                                            final IEventCallback eventCallback) {
        return new YodaCountDownTimer(millisInFuture, countDownInterval, paramCallback, eventCallback);
    }

    public boolean isRunning() {
        return running;
    }

    public void start() {
        running = true;
        timer.start();
    }

    public void cancel() {
        running = false;
        timer.cancel();
    }

}
