/*
 * Offers a static attach for an OnStepCallBack whose body is empty.
 */
package com.meituan.epassport.base;

public final class StepCallbackHelper {
    // Intentionally does nothing.
    public static void attach(OnStepCallBack callBack) {
    }
}
