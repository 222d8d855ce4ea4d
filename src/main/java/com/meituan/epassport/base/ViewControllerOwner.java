/*
 * Declares what a view controller needs from its host: layout id, activity, fragment manager, view
 * attachment, progress display, and delivery of loaded data or an error.
 */
package com.meituan.epassport.base;

import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.meituan.epassport.base.error.EpassportException;

public interface ViewControllerOwner<T> {

    void attachView(View view);

    FragmentActivity getActivity();

    FragmentManager getFragmentManager();

    int getLayoutId();

    void hideProgress();

    void onDataLoaded(T data);

    void showError(EpassportException exception);

    void showProgress();
}
