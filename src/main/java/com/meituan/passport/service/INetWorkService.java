package com.meituan.passport.service;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.meituan.passport.converter.FailedCallbacks;
import com.meituan.passport.converter.SuccessCallBacks;

/**
 * A sign-in request: its screen, values and callbacks are set, then execute (or a click on the
 * view it is bound to) sends it.
 */
public interface INetWorkService<T, R> extends View.OnClickListener {
    void execute();

    void setActivity(FragmentActivity fragmentActivity);

    void setFragment(Fragment fragment);

    void setParams(T params);

    void setSuccessCallbacks(SuccessCallBacks<R> successCallbacks);

    void setExtraSuccessCallbacks(SuccessCallBacks successCallbacks);

    void setFailedCallbacks(FailedCallbacks failedCallbacks);
}
