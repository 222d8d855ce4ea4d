/*
 * Chooses a nation-certificate presenter once in the constructor and forwards every call to it. It
 * uses the registered IThirdPartyInterface when ThirdPartyHelper is initialized, and a private
 * no-op otherwise, so screens can call it whether or not third-party login was set up.
 */
package com.meituan.epassport.base.thirdparty.nationcertificate;

import com.meituan.epassport.base.thirdparty.ThirdPartyHelper;

/**
 * 国家认证登陆
 *
 */

public class EPassportNationLoginPresentDelegate implements IEPassportNationLoginPresenter {

    /**
     * Final and never null, and fixed for the delegate's lifetime even if registration happens
     * later.
     */
    private final IEPassportNationLoginPresenter presenter;

    public EPassportNationLoginPresentDelegate(final IEPassportNationLoginView view) {
        if (ThirdPartyHelper.isInitialized()) {
            // Only reached when initialized, so getThirdPartyInterface will not throw here unless
            // setInitialized was set without an interface.
            presenter = ThirdPartyHelper.getThirdPartyInterface().createNationLoginPresenter(view);
        } else {
            presenter = new NullPresenter();
        }
    }

    @Override
    public String getNationAuthCode() {
        // Returns null while the no-op presenter is in use.
        return presenter.getNationAuthCode();
    }

    @Override
    public void startNationLogin(String url, String source, String personId) {
        presenter.startNationLogin(url, source, personId);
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
    public void startNationAuth() {
        presenter.startNationAuth();
    }

    /**
     * Does nothing on every call and returns null for the auth code, so the view gets no
     * callbacks.
     */
    private static class NullPresenter implements IEPassportNationLoginPresenter {

        @Override
        public String getNationAuthCode() {
            return null;
        }

        @Override
        public void startNationLogin(String url, String source, String personId) {
        }

        @Override
        public void showLoading(boolean show) {
        }

        @Override
        public void onDestroy() {
        }

        @Override
        public void onPause() {
        }

        @Override
        public void startNationAuth() {

        }
    }
}
