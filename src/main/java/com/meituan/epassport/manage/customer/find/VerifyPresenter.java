/*
 * Runs an account's verification in two calls. requestVerifyCode fetches a request code from the
 * server and passes it to the view, and startYodaConfirm runs the Yoda confirmation with such a
 * code and passes its result on as the response code. Network results arrive on the main thread,
 * and the request's subscription is held in subscriptions so onDestroy can clear it.
 */
package com.meituan.epassport.manage.customer.find;

import com.meituan.android.yoda.YodaConfirm;
import com.meituan.android.yoda.YodaResponseListener;
import com.meituan.android.yoda.YodaUIConfig;
import com.meituan.epassport.base.network.model.EPassportApiResponse;
import com.meituan.epassport.base.rx.RxTransformer;
import com.meituan.epassport.manage.customer.model.CustomerAccountInfo;
import com.meituan.epassport.manage.network.ManagerApiService;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class VerifyPresenter implements IVerifyRequest {
    protected final CompositeSubscription subscriptions = new CompositeSubscription();
    private final IVerifyView view;
    public VerifyPresenter(IVerifyView view) {
        this.view = view;
    }

    private void handleRequestCodeResponse(EPassportApiResponse response) {
        view.hideLoading();
        // With no response or no data the loading still goes away, but the view gets no callback.
        if (response == null || response.getData() == null) {
            return;
        }
        // The data is cast to CustomerAccountInfo, and its request code is what the view receives.
        CustomerAccountInfo model = (CustomerAccountInfo) response.getData();
        view.onVerifyCodeReceived(model.getRequestCode());
    }

    private void handleRequestCodeError(Throwable e) {
        view.hideLoading();
        view.onRequestError(e);
    }

    @Override
    public void requestVerifyCode(String corpId) {
        Map<String, String> request = new HashMap<>();
        request.put("accountId", corpId);
        // Loading is shown on subscribe and hidden in both handlers.
        subscriptions.add(
                ManagerApiService.getInstance().getRequestCode(request)
                        .compose(RxTransformer.responseTransformer())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnSubscribe(view::showLoading)
                        .subscribe(this::handleRequestCodeResponse, this::handleRequestCodeError)
        );
    }

    @Override
    public void startYodaConfirm(String requestCode) {
        try {
            YodaResponseListener yodaListener = new YodaResponseListener() {
                @Override
                public void onYodaResponse(String requestCode, String result) {
                    // The result is handed to the view as the response code.
                    view.onYodaSuccess(result);
                }

                // A cancel sends no callback to the view.
                @Override
                public void onCancel(String requestCode) {

                }

                @Override
                public void onError(String requestCode, com.meituan.android.yoda.retrofit.Error error) {
                    view.onYodaError();
                }
            };
            // Any exception while building or starting the confirmation is reported as a Yoda
            // error as well.
            YodaConfirm.getInstance(view.getFragmentActivity(), yodaListener)
                    .registerBusinessUIConfig(YodaUIConfig.create().setToolbarTitle("更换绑定手机号")).startConfirm(requestCode);
        } catch (Exception ex) {
            view.onYodaError();
        }
    }

    @Override
    public void showLoading(boolean loading) {

    }

    @Override
    public void onDestroy() {
        // Clearing unsubscribes pending requests so their handlers don't reach the view after
        // destroy.
        subscriptions.clear();
    }

    @Override
    public void onPause() {

    }
}
