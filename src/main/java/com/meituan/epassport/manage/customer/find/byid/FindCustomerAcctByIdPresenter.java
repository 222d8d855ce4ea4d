/*
 * Runs three server calls for finding a customer's accounts by identity data. queryAccounts loads
 * qualification types for a certificate-type dialog. submitAccountInfo sends the customer type,
 * code, name and qualification type, then shows the matching account list. submitVerify sends the
 * chosen account with its verify code and risk session id. Each call subscribes on the io
 * scheduler, delivers on the main thread and adds its subscription to the inherited subscriptions
 * collection. The last two show loading at subscribe time and hide it on both outcomes.
 */
package com.meituan.epassport.manage.customer.find.byid;

import com.meituan.epassport.base.network.model.EPassportApiResponse;
import com.meituan.epassport.base.rx.AbstractSubscriber;
import com.meituan.epassport.base.rx.RxTransformer;
import com.meituan.epassport.base.rx.SelfSafeSubscriber;
import com.meituan.epassport.base.utils.ToastUtil;
import com.meituan.epassport.manage.customer.find.VerifyPresenter;
import com.meituan.epassport.manage.customer.model.CustomerAccountInfo;
import com.meituan.epassport.manage.customer.model.QualificationTypesInfo;
import com.meituan.epassport.manage.customer.model.SubmitInfo;
import com.meituan.epassport.manage.network.ManagerApiService;

import java.util.HashMap;
import java.util.Map;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class FindCustomerAcctByIdPresenter extends VerifyPresenter
        implements IFindCustomerAcctByIdPresenter {
    /**
     * Same object given to super, kept with its narrower type for the dialog, list and submit
     * callbacks.
     */
    private IFindCustomerAcctByIdView view4;

    public FindCustomerAcctByIdPresenter(IFindCustomerAcctByIdView view4) {
        super(view4);
        this.view4 = view4;
    }

    @Override
    public void queryAccounts() {
        // The qualification-types request is sent with no parameters.
        Map<String, String> params = new HashMap<>();

        Subscription subscription = ManagerApiService.getInstance()
                .getQualificationTypes(params)
                .compose(RxTransformer.<QualificationTypesInfo>responseTransformer())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new SelfSafeSubscriber<>(new AbstractSubscriber<EPassportApiResponse<QualificationTypesInfo>>() {
                    @Override
                    public void onNext(EPassportApiResponse<QualificationTypesInfo> response) {
                        // A null response, null data, a null type list or an empty list ends
                        // silently: no dialog and no error.
                        if (response == null || response.getData() == null || response.getData().getQualificationTypes() == null ||
                                response.getData().getQualificationTypes().size() == 0) {
                            return;
                        }
                        view4.showCertTypeDialog(response.getData().getQualificationTypes());
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A load failure is reported through onSubmitError. No loading was shown
                        // for this request, so none is hidden.
                        view4.onSubmitError(e);

                    }
                }));

        subscriptions.add(subscription);
    }

    @Override
    public void submitAccountInfo(final int customerType, String customerCode, String customerName, String qualificationType) {
        Map<String, String> params = new HashMap<>();
        // The int is sent as its decimal string, so 2 becomes "2".
        params.put("customerType", String.valueOf(customerType));
        params.put("customerCode", customerCode);
        params.put("customerName", customerName);
        params.put("qualificationType", qualificationType);

        subscriptions.add(ManagerApiService.getInstance()
                .getCustomerAcctInfos(params)
                .compose(RxTransformer.<CustomerAccountInfo>responseTransformer())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(view4::showLoading)
                .subscribe(new SelfSafeSubscriber<>(new AbstractSubscriber<EPassportApiResponse<CustomerAccountInfo>>() {
                    @Override
                    public void onNext(EPassportApiResponse<CustomerAccountInfo> response) {
                        // hideLoading runs on both outcomes, pairing with showLoading at
                        // subscribe.
                        view4.hideLoading();
                        // Any null along the chain or an empty account list counts as no match and
                        // gets a toast instead of the list.
                        if (response == null || response.getData() == null ||
                                response.getData().getCustomerAcctInfos() == null ||
                                response.getData().getCustomerAcctInfos().size() == 0) {
                            // customerType 2 picks the first message and any other value the
                            // second. For example, type 1 with an empty list shows the second.
                            ToastUtil.showToast(view4.getFragmentActivity(),
                                    customerType == 2 ? "资质编号错误" : "姓名-身份证号关联账号不存在");
                            return;
                        }
                        view4.showAccountList(response.getData().getCustomerAcctInfos());
                    }

                    @Override
                    public void onError(Throwable e) {
                        view4.hideLoading();
                        // Query failures go to onAccountQueryError, kept apart from the submit
                        // error callbacks.
                        view4.onAccountQueryError(e);
                    }
                })));
    }

    @Override
    public void submitVerify(String accountId, String verifyCode, String riskSessionId,
                             int customerType, boolean hideLegalPersonInfo) {
        Map<String, Object> params = new HashMap<>();
        params.put("accountId", accountId);
        // The verify code travels under "requestCode" and the risk session id under
        // "responseCode".
        params.put("requestCode", verifyCode);
        params.put("responseCode", riskSessionId);
        params.put("customerType", String.valueOf(customerType));
        // The boolean is put under "resetPassword" as a Boolean object rather than a string, which
        // is why this map holds Object values.
        params.put("resetPassword", hideLegalPersonInfo);
        Subscription subscription = ManagerApiService.getInstance()
                .infoSubmit(params)
                .compose(RxTransformer.<SubmitInfo>responseTransformer())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(view4::showLoading)
                .subscribe(this::handleInfoSubmitted, this::handleInfoSubmitError);
        subscriptions.add(subscription);
    }

    /**
     * The response body is not read. Any emission reaching here counts as success.
     */
    private void handleInfoSubmitted(EPassportApiResponse<SubmitInfo> response) {
        view4.hideLoading();
        view4.onSubmitSuccess();
    }

    private void handleInfoSubmitError(Throwable throwable) {
        view4.hideLoading();
        // Submit failures use showSubmitError, while qualification-type failures above use
        // onSubmitError.
        view4.showSubmitError(throwable);
    }
}
