/*
 * Declares three step-progress callbacks: start, retry and finish.
 */
package com.meituan.epassport.base;

public interface OnStepCallBack {
    void onFinish();

    void onStepRetry();

    void onStepStart();
}
