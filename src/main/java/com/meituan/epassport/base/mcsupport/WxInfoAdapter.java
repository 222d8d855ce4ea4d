/*
 * Starts a Wx login flow through EPassportWXLoginPresentDelegate, with this adapter acting as the
 * presenter's view. requestWxInfo keeps only a weak reference to the activity, creates and starts
 * the presenter with the SDK's third bind type and scan URI, and then registers a lifecycle
 * observer so the presenter is destroyed together with the activity.
 */
package com.meituan.epassport.base.mcsupport;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.meituan.epassport.base.EPassportSdkManager;
import com.meituan.epassport.base.network.model.TokenBaseModel;
import com.meituan.epassport.base.thirdparty.loginbywx.EPassportWXLoginPresentDelegate;
import com.meituan.epassport.base.thirdparty.loginbywx.IEPassportWXLoginPresenter;
import com.meituan.epassport.base.thirdparty.loginbywx.IEPassportWXLoginView;

import java.lang.ref.WeakReference;

public class WxInfoAdapter implements IWxInfoAdapter, IEPassportWXLoginView {

    /**
     * Weak so the adapter does not keep a destroyed activity in memory; getFragmentActivity
     * returns null once the activity has been collected.
     */
    private WeakReference<FragmentActivity> activityRef;
    private IEPassportWXLoginPresenter presenter;

    @Override
    public void requestWxInfo(FragmentActivity fragmentActivity, WxInfoCallback callback) {
        activityRef = new WeakReference<>(fragmentActivity);
        presenter = new EPassportWXLoginPresentDelegate(this, EPassportSdkManager.getThirdBindType(),
                EPassportSdkManager.getScanUri());
        // startLogin runs before the observer is added; for a null activity, observeLifecycle
        // returns early, but the presenter is still created and started.
        presenter.startLogin();
        observeLifecycle(fragmentActivity);
    }

    @Override
    public void showLoading() {

    }

    @Override
    public void hideLoading() {

    }

    @Override
    public void onLoginStart() {

    }

    @Override
    public void onLoginSuccess(TokenBaseModel tokenBaseModel) {

    }

    @Override
    public void onLoginFailure(Throwable throwable) {

    }

    @Override
    public void onLoginMessage(String s) {

    }

    @Override
    public void onBindStatus(String s, boolean b) {

    }

    @Override
    public FragmentActivity getFragmentActivity() {
        // Valid only after requestWxInfo has set activityRef; before that, the field is null.
        return activityRef.get();
    }


    // Releases the presenter when the hosting activity is destroyed
    private void observeLifecycle(FragmentActivity fragmentActivity) {
        if (fragmentActivity == null) {
            return;
        }
        fragmentActivity.getLifecycle().addObserver(new LifecycleObserver() {
            @OnLifecycleEvent(value = Lifecycle.Event.ON_DESTROY)
            public void onDestroy() {
                // Reads the field when the destroy event fires, so if requestWxInfo ran again on
                // this adapter, the newest presenter is the one destroyed.
                presenter.onDestroy();
            }
        });
    }
}
