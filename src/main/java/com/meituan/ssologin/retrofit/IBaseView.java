package com.meituan.ssologin.retrofit;

/**
 * A screen that shows a progress indicator while a request of {@link RxHelper} runs.
 */
public interface IBaseView {

    void showProgress();

    void hideProgress();
}
