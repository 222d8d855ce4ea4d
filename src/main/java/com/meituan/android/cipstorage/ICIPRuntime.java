package com.meituan.android.cipstorage;

/**
 * Supplies the threads storage work runs on: IO, background, main, low-priority and idle queues,
 * plus delayed posting on IO or main. scheduleLegacy chooses IO or not by a flag.
 */
public interface ICIPRuntime {
    /**
     * post一个IO任务
     *
     * @param command 任务
     */
    void postToIo(Runnable command);

    /**
     * post一个后台任务
     *
     * @param command 任务
     */
    void postToBackground(Runnable command);

    /**
     * post一个主线程任务
     *
     * @param command 任务
     */
    void postToMain(Runnable command);

    /**
     * post一个延时任务
     *
     * @param command      任务
     * @param delayMillis  延迟时间
     * @param postToIo     是否作为IO任务
     */
    @Deprecated
    void scheduleLegacy(Runnable command, long delayMillis, boolean postToIo);


    /**
     * post一个低优先级任务
     *
     * @param command 任务
     */
    void postLowPriority(Runnable command);

    /**
     * post一个空闲任务
     *
     * @param command 任务
     */
    void postIdle(Runnable command);

    /**
     * post一个IO延时任务
     *
     * @param command 任务
     * @param delayMillis  延迟时间
     */
    void postDelayedOnIo(Runnable command, long delayMillis);

    /**
     * post一个主线程延时任务
     *
     * @param command 任务
     * @param delayMillis  延迟时间
     */
    void postDelayed(Runnable command, long delayMillis);
}
