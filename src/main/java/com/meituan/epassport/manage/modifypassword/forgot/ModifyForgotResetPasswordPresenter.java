/*
 * Submits the password reset for the reset step and reports the result back to its view. The
 * request parameters combine the SDK login, the part type from ParamsManager, a fixed part key,
 * the new password, and the SMS code read from the activity-scoped ViewModel through
 * view.getFragmentActivity(). The call runs on the IO scheduler, and both outcomes are delivered
 * on the main thread. Each subscription is kept in a CompositeSubscription that onDestroy clears.
 */
package com.meituan.epassport.manage.modifypassword.forgot;

import com.meituan.epassport.base.EPassportSdkManager;
import com.meituan.epassport.base.ParamsManager;
import com.meituan.epassport.base.network.model.EPassportApiResponse;
import com.meituan.epassport.base.rx.RxTransformer;
import com.meituan.epassport.manage.network.ManagerApiService;

import java.util.HashMap;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class ModifyForgotResetPasswordPresenter implements IModifyForgotResetPasswordPresenter {

    private final IModifyForgotResetPasswordView view;

    private final CompositeSubscription subscriptions = new CompositeSubscription();

    public ModifyForgotResetPasswordPresenter(IModifyForgotResetPasswordView view) {
        this.view = view;
    }

    /**
     * showLoading is called before the callback so the progress indicator is closed whatever the
     * callback then does.
     */
    private void handleResetSuccess(EPassportApiResponse response) {
        view.showLoading();
        view.onResetSuccess();
    }

    private void handleResetError(Throwable error) {
        view.showLoading();
        view.onResetError(error);
    }

    @Override
    public void resetPassword(int zone, String loginPhone, String newPassword) {
        HashMap<String, String> params = new HashMap<>();

        // partKey is sent as the fixed string "0"; partType is turned into a string by
        // concatenation.
        params.put("login", EPassportSdkManager.getLogin());
        params.put("partType", ParamsManager.INSTANCE.getParams().getPartType() + "");
        params.put("partKey", "0");

        // Reads the code the verification step stored, so that step must have succeeded first.
        params.put("smsCode",
                EPassportModifyForgotPasswordActivity.getSmsCode(view.getFragmentActivity()));
        params.put("password", newPassword);

        // subscribeOn keeps the network call off the main thread; observeOn brings both callbacks
        // back to it so the view may touch widgets. doOnSubscribe calls view.hideLoading when the
        // request starts, which the reset fragment maps to showing progress.
        Subscription subscription = ManagerApiService.getInstance()
                .findPasswordResetPassword(params)
                .compose(RxTransformer.responseTransformer())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(view::hideLoading)
                .subscribe(
                        response -> handleResetSuccess(response),
                        error -> handleResetError(error)
                );
        subscriptions.add(subscription);
    }

    @Override
    public void onPause() {
        // do nothing
    }

    @Override
    public void onDestroy() {
        // clear unsubscribes every pending request but leaves the composite usable, so later
        // resetPassword calls are still tracked.
        subscriptions.clear();
    }

    @Override
    public void showLoading(boolean show) {
    }
}
