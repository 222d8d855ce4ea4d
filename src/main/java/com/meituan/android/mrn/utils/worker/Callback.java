package com.meituan.android.mrn.utils.worker;

/**
 * Told how a task's work ended.
 */
public interface Callback {

    void onSuccess();

    void onFailure(Throwable e);
}
