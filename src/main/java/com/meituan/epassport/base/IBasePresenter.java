/*
 * Declares the teardown, pause and loading-indicator calls a presenter must implement.
 */
package com.meituan.epassport.base;

public interface IBasePresenter {
    void onDestroy();

    void onPause();

    void showLoading(boolean loading);
}
