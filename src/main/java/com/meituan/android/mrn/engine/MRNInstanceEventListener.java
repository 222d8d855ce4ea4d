package com.meituan.android.mrn.engine;

/**
 * Every callback is given the MRNInstance that raised the event.
 */
public interface MRNInstanceEventListener {

    /**
     * 实例创建后回调
     *
     * @param instance 触发回调的 {@link com.meituan.android.mrn.engine.MRNInstance} 对象。
     */
    void onInstanceCreated(MRNInstance instance);

    /**
     * 实例遇到错误时回调
     *
     * @param instance  接收事件的 {@link com.meituan.android.mrn.engine.MRNInstance} 对象
     * @param exception {@link com.meituan.android.mrn.engine.MRNInstance} 遇到的报错。
     */
    void onInstanceError(MRNInstance instance, MRNException exception);
}
