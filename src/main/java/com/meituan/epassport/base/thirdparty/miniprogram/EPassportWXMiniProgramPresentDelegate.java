/*
 * Picks a mini-program presenter once in the constructor and forwards each call to it. The
 * presenter comes from the registered IThirdPartyInterface when ThirdPartyHelper is initialized,
 * and is a private no-op otherwise.
 */
package com.meituan.epassport.base.thirdparty.miniprogram;

import com.meituan.epassport.base.thirdparty.ThirdPartyHelper;

public class EPassportWXMiniProgramPresentDelegate implements IEPassportWXMiniProgramPresenter {
    /**
     * Final and never null after construction, so forwarding needs no checks.
     */
    private final IEPassportWXMiniProgramPresenter presenter;

    public EPassportWXMiniProgramPresentDelegate(IEPassportWXMiniProgramView view) {
        if (ThirdPartyHelper.isInitialized()) {
            // The view is handed over unchanged, and later calls reach it through this presenter.
            presenter = ThirdPartyHelper.getThirdPartyInterface().createWXMiniProgramPresenter(view);
        } else {
            presenter = new NullPresenter();
        }
    }


    @Override
    public void launchMiniProgram(String userName, String path, int miniProgramType) {
        // Arguments pass through unchanged; with the no-op presenter nothing is launched.
        presenter.launchMiniProgram(userName, path, miniProgramType);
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

    /**
     * Ignores every call, so the delegate is usable without third-party setup.
     */
    private static class NullPresenter implements IEPassportWXMiniProgramPresenter {

        @Override
        public void launchMiniProgram(String userName, String path, int miniProgramType) {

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

    }
}
