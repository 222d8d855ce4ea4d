/*
 * Lifecycle contract for a presenter: start, readiness check, and teardown.
 */
package com.meituan.epassport.base;

public interface ControllerPresenter {

    void start();

    boolean isReady();

    void onDestroy();
}
