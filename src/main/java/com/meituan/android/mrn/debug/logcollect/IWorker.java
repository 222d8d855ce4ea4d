package com.meituan.android.mrn.debug.logcollect;

/**
 * worker接口，可以abstract，可以是一次性的，也可以是反复工作的
 */
public interface IWorker {

    /**
     * 启动worker开始执行工作
     */
    void start();

    /**
     * 暂停worker的工作
     * 可以重新开始，也可以调用finish()直接结束。
     */
    void pause();

    /**
     * 结束worker的当前执行或者阻止一个未执行的任务
     * 只能结束当前一次的执行，如果是反复执行，后续还可以再开始执行。
     * 当无法继续使用时调用release()
     */
    void finish();

    /**
     * 释放资源
     * 调用之后，无法再被执行，无法生效
     */
    void release();

    /**
     * 检查worker是否正在工作
     */
    boolean isRunning();

    /**
     * 检查worker是否被暂停
     */
    boolean isCancelled();

}
