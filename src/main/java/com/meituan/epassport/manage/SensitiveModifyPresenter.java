/*
 * Turns each field edit into a modify-account request through ManagerApiService and passes the
 * outcome to its view. Each public request method puts one key into a new map and calls
 * submitModify. submitModify shows progress, runs the call on the io scheduler, and delivers the
 * result on the main thread to handleResponse or handleError. Every subscription goes into one
 * CompositeSubscription, which destroy clears.
 */
package com.meituan.epassport.manage;

import android.text.TextUtils;

import com.meituan.epassport.base.network.errorhandling.ServerException;
import com.meituan.epassport.base.network.model.EPassportApiResponse;
import com.meituan.epassport.base.network.model.NormalResponse;
import com.meituan.epassport.base.rx.RxTransformer;
import com.meituan.epassport.base.utils.EpassportPrint;
import com.meituan.epassport.base.utils.StringUtils;
import com.meituan.epassport.manage.network.ManagerApiService;

import java.util.HashMap;
import java.util.Map;

import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class SensitiveModifyPresenter implements SensitiveModifyConcat.Presenter {

    public static final String TAG = "SenseModify";
    /**
     * Held for the presenter's whole lifetime, so the view must call destroy when it goes away.
     */
    private final SensitiveModifyConcat.View view;
    private CompositeSubscription subscriptions;

    public SensitiveModifyPresenter(SensitiveModifyConcat.View view) {
        this.view = view;
        subscriptions = new CompositeSubscription();

    }

    /**
     * Drops the response if the view is gone. Otherwise it hides progress and treats status code 0
     * as success; any other code fails with a fixed message rather than the server's text.
     */
    private void handleResponse(EPassportApiResponse accountResponse) {
        if (!view.isViewActive()) {
            EpassportPrint.log(TAG, "view has detached");
            return;
        }

        view.hideProgress();
        if (accountResponse.getStatusCode() == 0) {
            view.onSuccess();

        } else {
            view.onFail(StringUtils.getAppString(R.string.epassport_modify_failed));
        }
    }


    /**
     * Uses the ServerException's own error message first, then the throwable's message, then a
     * fixed text when both are empty. Unlike handleResponse it does not check isViewActive, and
     * any exception thrown by the view calls is caught and printed.
     */
    private void handleError(Throwable ex) {
        try {
            view.hideProgress();
            String errorMsg;
            if (ex instanceof ServerException) {
                ServerException exception = (ServerException) ex;
                errorMsg = exception.getErrorMessage();
            } else {
                errorMsg = ex.getMessage();
            }
            if(TextUtils.isEmpty(errorMsg)){
                errorMsg = "has err";
            }
            view.onFail(errorMsg);
            EpassportPrint.log(TAG,errorMsg);
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    public void submitModify(Map<String, String> contentMap) {
        // Each request shows progress, and each result or error hides it.
        view.showProgress();
        subscriptions.add(ManagerApiService.getInstance()
                .modifyAccountInfo(contentMap)
                .subscribeOn(Schedulers.io())
                .compose(RxTransformer.<NormalResponse>responseTransformer())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(response -> handleResponse(response),
                        throwable -> handleError(throwable)));

    }

    /**
     * The three request methods below each send one field on its own. This one sends the merchant
     * name that the fragment passes in, under the key "name".
     */
    @Override
    public void requestVerifyCode(String shopname) {
        Map<String, String> content = new HashMap<>();
        content.put("name", shopname);
        submitModify(content);

    }

    @Override
    public void checkVerifyCode(String loginAccount) {
        Map<String, String> content = new HashMap<>();
        content.put("login", loginAccount);
        submitModify(content);

    }

    @Override
    public void checkPassword(String password) {
        Map<String, String> content = new HashMap<>();
        content.put("contact", password);
        submitModify(content);

    }

    @Override
    public void destroy() {
        // clear unsubscribes every pending request but leaves the composite usable, so the
        // presenter could still submit requests afterwards.
        subscriptions.clear();
    }
}
