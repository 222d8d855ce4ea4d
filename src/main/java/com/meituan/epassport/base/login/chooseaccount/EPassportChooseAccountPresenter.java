/*
 * Presenter for the choose-account screen: it logs in with the ticket of the account the user
 * picked, and can then bind a WeChat or national identity credential to that login. Each public
 * login method checks that the host activity is still usable, merges the ticket into the phone
 * data's post map and calls login with a type string. The type string and the stored wxCode or
 * nationTicket decide which bind request handleLoginResponse starts after a successful login. All
 * requests go into one CompositeSubscription, which onDestroy clears.
 */
package com.meituan.epassport.base.login.chooseaccount;

import android.text.TextUtils;

import com.meituan.epassport.base.ParamsManager;
import com.meituan.epassport.base.VerifyTransform;
import com.meituan.epassport.base.datastore.EPassportPersistUtil;
import com.meituan.epassport.base.login.model.MobileInfoNew;
import com.meituan.epassport.base.network.EpassportBaseApiService;
import com.meituan.epassport.base.network.model.EPassportApiResponse;
import com.meituan.epassport.base.network.model.MobileSwitchResponse;
import com.meituan.epassport.base.network.model.NeedAcctSwitch;
import com.meituan.epassport.base.network.model.TokenBaseModel;
import com.meituan.epassport.base.rx.RxTransformer;
import com.meituan.epassport.base.rx.TokenMapper;
import com.meituan.epassport.base.sso.SSOTransform;
import com.meituan.epassport.base.thirdparty.EPManifestUtil;
import com.meituan.epassport.base.thirdparty.ThirdPartyHelper;
import com.meituan.epassport.base.utils.LifecycleUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public final class EPassportChooseAccountPresenter implements IEPassportChooseAccountPresenter {

    /**
     * Screen callbacks, and the source of the activity used for lifecycle checks, manifest lookups
     * and error fallbacks.
     */
    private IEPassportChooseAccountView view;
    /**
     * Holds every login and bind request, including retries, so that onDestroy can cancel them all
     * together.
     */
    private CompositeSubscription subscriptions;
    /**
     * Kept from loginWx until the login returns, then passed to bindWx as the authorization code.
     */
    private String wxCode;
    /**
     * Kept from loginNation until the login returns, then passed to bindNationAuth.
     */
    private String nationTicket;

    public EPassportChooseAccountPresenter(IEPassportChooseAccountView view) {
        this.view = view;
        subscriptions = new CompositeSubscription();
    }

    @Override
    public void showLoading(boolean hidden) {

    }

    @Override
    public void loginDefault(MobileInfoNew mobileInfoNew, String ticket) {
        // If the activity is finishing or gone, no request is started.
        if (LifecycleUtils.isActivityUnavailable(view.getFragmentActivity())) {
            return;
        }

        Map<String, String> map = new HashMap<>();
        // The ticket goes in first, so a "ticket" key in the phone post map would replace it.
        map.put("ticket", ticket);
        map.putAll(mobileInfoNew.createPostMap());
        // With this type, handleLoginResponse only persists the token and starts no bind request.
        login(map, "THIRDPARTY_DEFAULT");
    }

    @Override
    public void loginWx(MobileInfoNew mobileInfoNew, String ticket, String wxCode) {
        if (LifecycleUtils.isActivityUnavailable(view.getFragmentActivity())) {
            return;
        }
        // Stored before the request so the value is present when the asynchronous login result
        // comes back.
        this.wxCode = wxCode;
        Map<String, String> map = new HashMap<>();
        map.put("ticket", ticket);
        map.putAll(mobileInfoNew.createPostMap());
        login(map, "THIRDPARTY_WX");
    }

    @Override
    public void loginNation(MobileInfoNew mobileInfoNew, String ticket, String nationTicket) {
        if (LifecycleUtils.isActivityUnavailable(view.getFragmentActivity())) {
            return;
        }
        // Stored before the request so handleLoginResponse can read it when the login result
        // arrives.
        this.nationTicket = nationTicket;
        Map<String, String> map = new HashMap<>();
        map.put("ticket", ticket);
        map.putAll(mobileInfoNew.createPostMap());
        login(map, "THIRDPARTY_NATION");
    }

    /**
     * The verify fallback sits ahead of the SSO fallback, so an error it passes on can still be
     * handled by the SSO fallback. The two filters after them can drop a result. In that case
     * handleLoginResponse is not called, and each filter receives view::onLoginSuccess so it can
     * finish the login on its own path. Errors that no fallback handles go to onLoginError.
     */
    private void login(Map<String, String> map, String loginType) {
        // Verification and SSO errors are handled by retrying the login with updated params
        subscriptions.add(
                EpassportBaseApiService.getInstance().mobileLogin(map)
                        .compose(RxTransformer.responseTransformer())
                        .subscribeOn(Schedulers.io())
                        .map(TokenMapper.responseMapper())
                        .observeOn(AndroidSchedulers.mainThread())
                        .onErrorResumeNext(e -> verifyFallback(map, loginType, e))
                        .onErrorResumeNext(e -> ssoFallback(map, loginType, e))
                        .filter(this::checkResponseValid)
                        .filter(this::checkTokenResponse)
                        .subscribe(loginResult -> handleLoginResponse(loginType,  loginResult), this::onLoginError));
    }

    private void bindWx(String accessToken, String authCode) {
        if (LifecycleUtils.isActivityUnavailable(view.getFragmentActivity())) {
            return;
        }
        // An empty code, for example a null wxCode, means no bind request is sent.
        if (TextUtils.isEmpty(authCode)) {
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("accessToken", accessToken);
        map.put("code", authCode);
        // The WeChat app id is read from the manifest of the current activity.
        map.put("appid", EPManifestUtil.getWeixinKey(this.view.getFragmentActivity()));
        map.put("thirdCategory", "WECHAT_MOBILE_APP");
        subscriptions.add(ThirdPartyHelper.getThirdPartyInterface()
                .bindWX(map)
                .compose(RxTransformer.responseTransformer())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onWxBindSuccess, this::onWxBindError));
    }

    private void bindNationAuth(String accessToken, String nationTicket) {
        if (LifecycleUtils.isActivityUnavailable(view.getFragmentActivity())) {
            return;
        }
        if (TextUtils.isEmpty(nationTicket)) {
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("accessToken", accessToken);
        map.put("ticket", nationTicket);
        // Unlike the WeChat bind, the app id and org id come from the SDK parameters and not from
        // the manifest.
        map.put("appid", String.valueOf(ParamsManager.INSTANCE.getParams().getAppId()));
        map.put("orgId", ParamsManager.INSTANCE.getParams().getOrgId());
        map.put("thirdCategory", "CT_DID_APP");
        subscriptions.add(ThirdPartyHelper.getThirdPartyInterface()
                .loginBindNationAuth(map)
                .compose(RxTransformer.responseTransformer())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::onNationBindSuccess, this::onNationBindError));
    }

    /**
     * A bind is started only for the WX or NATION type, and only when the response carries an
     * access token. The bind runs on its own, and the steps below do not wait for it. The same
     * data object is read as a MobileSwitchResponse for the token and as a TokenBaseModel to be
     * saved and handed to the view.
     */
    private void handleLoginResponse(String loginType, EPassportApiResponse loginResult) {
        if (loginType.equals("THIRDPARTY_WX") && loginResult.getData() != null && ((MobileSwitchResponse) loginResult.getData()).getAccessToken() != null) {
            bindWx(((MobileSwitchResponse) loginResult.getData()).getAccessToken().getAccessToken(), wxCode);
        } else if (loginType.equals("THIRDPARTY_NATION") && loginResult.getData() != null && ((MobileSwitchResponse) loginResult.getData()).getAccessToken() != null) {
            bindNationAuth(((MobileSwitchResponse) loginResult.getData()).getAccessToken().getAccessToken(), nationTicket);
        }
        // The account is recorded among related accounts, and then saved as the current token,
        // before the view is told of the success.
        EPassportPersistUtil.addRelatedAccount((TokenBaseModel) loginResult.getData());
        EPassportPersistUtil.saveTokenBaseModel((TokenBaseModel) loginResult.getData());
        view.onLoginSuccess((TokenBaseModel) loginResult.getData());
    }

    @Override
    public void setAccountList(List<NeedAcctSwitch> accountList) {
        // The list is passed straight through, and the view builds its adapter from it.
        view.showAccountList(accountList);
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onDestroy() {
        // clear() unsubscribes every pending request but leaves the composite usable for later
        // additions.
        subscriptions.clear();
    }

    public CompositeSubscription getSubscriptions() {
        return subscriptions;
    }

    private <T> Observable<EPassportApiResponse<T>> verifyFallback(Map params, String loginType, Throwable e) {
        // Hands the error and the current params to VerifyTransform, along with a callback that
        // reruns login under the same type with the params it supplies.
        return VerifyTransform.transformError(view.getFragmentActivity(), e, params, newParams -> retryVerify(loginType, newParams));
    }

    private <T> Observable<EPassportApiResponse<T>> ssoFallback(Map params, String loginType, Throwable e) {
        // Works the same way as verifyFallback, but for errors handled by SSOTransform, and
        // retries through retrySso.
        return SSOTransform.handleSsoRequired(view.getFragmentActivity(), e, params, newParams -> retrySso(loginType, newParams));
    }

    /**
     * Filter predicate: returning false drops the response from the login chain.
     */
    private Boolean checkResponseValid(EPassportApiResponse response) {
        return RxTransformer.checkMobileSwitchPassword(view, response, this.view::onLoginSuccess);
    }

    private Boolean checkTokenResponse(EPassportApiResponse response) {
        return RxTransformer.handleMobileSwitchResponse(this.view, response, this.view::onLoginSuccess);
    }

    private void onLoginError(Throwable e) {
        view.showLoginError(e);
    }

    private void onNationBindSuccess(EPassportApiResponse nationBindResult) {
        view.onNationBindSuccess();
    }

    private void onNationBindError(Throwable throwable) {
        view.onNationBindError(throwable);
    }

    private void onWxBindSuccess(EPassportApiResponse wxBindResult) {
        view.onWxBindSuccess();
    }

    private void onWxBindError(Throwable throwable) {
        view.onWxBindError(throwable);
    }

    /**
     * Each retry builds a new chain and adds a new subscription to the composite.
     */
    private void retryVerify(String loginType, Map newParams) {
        login(newParams, loginType);
    }

    private void retrySso(String loginType, Map newParams) {
        login(newParams, loginType);
    }

}
