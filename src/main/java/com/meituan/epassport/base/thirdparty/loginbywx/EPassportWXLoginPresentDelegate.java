/*
 * Wraps a WX login presenter chosen once in the constructor. It uses the implementation from the
 * registered IThirdPartyInterface when ThirdPartyHelper is initialized, and a private no-op
 * presenter otherwise. Every method forwards to that choice, so callers need not check whether
 * third-party login was set up.
 */
package com.meituan.epassport.base.thirdparty.loginbywx;

import android.net.Uri;

import com.meituan.epassport.base.thirdparty.ThirdPartyHelper;

/**
 * 当无法获取到第三方登录适配器时，不做任何表现
 *
 */

public class EPassportWXLoginPresentDelegate implements IEPassportWXLoginPresenter {

    /**
     * Final and never null, so forwarding needs no checks, and it does not change if registration
     * happens after construction.
     */
    private final IEPassportWXLoginPresenter presenter;

    public EPassportWXLoginPresentDelegate(final IEPassportWXLoginView view, int requestCode, Uri
            clickedUri) {
        // requestCode and clickedUri reach the real presenter unchanged; the no-op branch ignores
        // them.
        if (ThirdPartyHelper.isInitialized()) {
            presenter = ThirdPartyHelper.getThirdPartyInterface()
                    .createWXLoginPresenterWithParams(view, requestCode, clickedUri);
        } else {
            presenter = new NullPresenter();
        }
    }

    @Override
    public String getAuthCode() {
        // Returns null while the no-op presenter is in use.
        return presenter.getAuthCode();
    }

    @Override
    public void startLogin() {
        presenter.startLogin();
    }

    @Override
    public void showLoading(boolean show) {
        presenter.showLoading(show);
    }

    @Override
    public void onDestroy() {
        presenter.onDestroy();
    }

    @Override
    public void onPause() {
        presenter.onPause();
    }

    @Override
    public void onWxResult(String bindUrl, String ticket) {
        presenter.onWxResult(bindUrl, ticket);
    }

    /**
     * Ignores every call and returns null from getAuthCode, so the view receives no callbacks.
     */
    private static class NullPresenter implements IEPassportWXLoginPresenter {

        @Override
        public String getAuthCode() {
            return null;
        }

        @Override
        public void startLogin() {
        }

        @Override
        public void showLoading(boolean show) {
            //Do nothing
        }

        @Override
        public void onDestroy() {
        }

        @Override
        public void onPause() {
        }

        @Override
        public void onWxResult(String bindUrl, String ticket) {

        }

    }
}
