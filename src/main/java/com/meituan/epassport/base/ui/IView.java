/*
 * Contract for screens that can show or hide a loading indicator and expose their
 * FragmentActivity.
 */
package com.meituan.epassport.base.ui;

import androidx.fragment.app.FragmentActivity;

public interface IView {
    /**
     * 显示loading
     */
    void showLoading();

    void hideLoading();

    /**
     * 获取当前activity
     */
    FragmentActivity getFragmentActivity();
}
