package com.sankuai.saas.extension.mrn.view.countdownview;

/**
 * Implemented by CountdownView. The timer calls these from its executor thread, not the main
 * thread.
 */
public interface CountdownListener {

    /**
     * 计时中，每次间隔 interval 毫秒回调
     * @param timeLeftInMilliseconds 剩余时间，单位毫秒
     */
    void onTick(long timeLeftInMilliseconds);

    /**
     * 计时结束
     * @param endTimeMills 截止时间，单位毫秒
     */
    void onFinish(long endTimeMills);

    /**
     * 异常状态
     * @param errorCode 异常
     */
    void onError(CountDownErrorCode errorCode);
}
