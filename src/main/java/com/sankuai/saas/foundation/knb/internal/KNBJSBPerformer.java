/*
 * Answers the standard KNB JavaScript bridge calls for this app. Fingerprint and user info are
 * read from NetworkService and AccountService and returned at once through the delegate. Login and
 * logout go through Rx: login through an account route and logout through AccountService.logout(),
 * and each calls the delegate when its observable emits. City info, location, pay, share and photo
 * upload fail with a null result, and bind returns without calling the delegate.
 */
package com.sankuai.saas.foundation.knb.internal;

import android.text.TextUtils;

import com.dianping.titans.js.IJSHandlerDelegate;
import com.dianping.titans.js.JsBridgeResult;
import com.dianping.titansadapter.AbstractJSBPerformer;
import com.dianping.titansmodel.TTBind;
import com.dianping.titansmodel.TTCityInfo;
import com.dianping.titansmodel.TTFingerprint;
import com.dianping.titansmodel.TTPay;
import com.dianping.titansmodel.TTResult;
import com.dianping.titansmodel.TTShare;
import com.dianping.titansmodel.TTUploadPhoto;
import com.dianping.titansmodel.TTUserInfo;
import com.dianping.titansmodel.apimodel.BindTitans;
import com.dianping.titansmodel.apimodel.GetFingerprintTitans;
import com.dianping.titansmodel.apimodel.PayTitans;
import com.dianping.titansmodel.apimodel.ShareTitans;
import com.dianping.titansmodel.apimodel.UploadPhotoTitans;
import com.sankuai.saas.common.util.SaContext;
import com.sankuai.saas.foundation.account.AccountService;
import com.sankuai.saas.foundation.network.NetworkService;
import com.sankuai.saas.framework.BundlePlatform;
import com.sankuai.saas.framework.utils.UriBuilder;

import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.functions.Actions;

public class KNBJSBPerformer extends AbstractJSBPerformer {
    @Override // com.dianping.titansadapter.AbstractJSBPerformer, com.dianping.titansadapter.IJSBPerformer
    public void getFingerprint(GetFingerprintTitans getFingerprintTitans, IJSHandlerDelegate<TTFingerprint> iJSHandlerDelegate) {
        TTFingerprint tTFingerprint = new TTFingerprint();
        String fingerprint = BundlePlatform.getService(NetworkService.class).getFingerprint();
        // A null or empty fingerprint fails the call with an error message rather than returning
        // an empty value.
        if (TextUtils.isEmpty(fingerprint)) {
            tTFingerprint.errorMsg = "fingerprint is null";
            iJSHandlerDelegate.failCallback(tTFingerprint);
            return;
        }
        tTFingerprint.fingerprint = fingerprint;
        iJSHandlerDelegate.successCallback(tTFingerprint);
    }

    @Override // com.dianping.titansadapter.AbstractJSBPerformer, com.dianping.titansadapter.IJSBPerformer
    public void getUserInfo(IJSHandlerDelegate<TTUserInfo> iJSHandlerDelegate) {
        AccountService service = BundlePlatform.getService(AccountService.class);
        TTUserInfo tTUserInfo = new TTUserInfo();
        // The success callback is used even when nobody is logged in; the page tells the cases
        // apart by userId -1 and errorMsg. The logged-in token is the e-passport token, unlike
        // login, which returns getToken().
        if (service.isLogin()) {
            tTUserInfo.userId = String.valueOf(service.getUserId());
            tTUserInfo.token = service.getEPassportToken();
        } else {
            tTUserInfo.userId = "-1";
            tTUserInfo.errorMsg = "user not login.";
        }
        // uuid is filled in in both cases.
        tTUserInfo.uuid = SaContext.getUuid();
        iJSHandlerDelegate.successCallback(tTUserInfo);
    }

    @Override // com.dianping.titansadapter.AbstractJSBPerformer, com.dianping.titansadapter.IJSBPerformer
    public void login(final IJSHandlerDelegate<TTResult> iJSHandlerDelegate) {
        final AccountService service = BundlePlatform.getService(AccountService.class);
        // Builds the app/emptyAction route with the account/checkAndLogin condition and routes it
        // from the page's context. Only route result 1 counts as logged in, and any route error
        // becomes false, so the page still gets a fail callback. Both subscribe actions are empty,
        // so the chain runs only for its doOnNext effect.
        Observable.fromCallable(() -> UriBuilder.parse("app/emptyAction").addCondition("account/checkAndLogin").build()).flatMap(str -> BundlePlatform.routeObservable(iJSHandlerDelegate.getContext(), str)).map(num -> Boolean.valueOf(num.intValue() == 1)).onErrorResumeNext(th -> Observable.just(false)).doOnNext(bool -> {
            if (bool.booleanValue()) {
                // A TTUserInfo is passed to the TTResult delegate, with the id and token read
                // after login.
                TTUserInfo tTUserInfo = new TTUserInfo();
                tTUserInfo.userId = String.valueOf(service.getUserId());
                tTUserInfo.token = service.getToken();
                iJSHandlerDelegate.successCallback(tTUserInfo);
                return;
            }
            TTResult tTResult = new TTResult();
            tTResult.errorMsg = "登录错误";
            iJSHandlerDelegate.failCallback(tTResult);
        }).subscribe(Actions.empty(), Actions.empty());
    }

    @Override // com.dianping.titansadapter.AbstractJSBPerformer, com.dianping.titansadapter.IJSBPerformer
    public void logout(final IJSHandlerDelegate<TTResult> iJSHandlerDelegate) {
        // Maps the logout outcome to the page: true gives success, and false or an error gives
        // failure, each with a null result. onCompleted does nothing, and a null delegate is
        // ignored.
        BundlePlatform.getService(AccountService.class).logout().subscribe(new Subscriber<Boolean>() {

            public void onCompleted() {
            }

            public void onError(Throwable th) {
                IJSHandlerDelegate delegate = iJSHandlerDelegate;
                if (delegate != null) {
                    delegate.failCallback(null);
                }
            }

            public void onNext(Boolean bool) {
                if (iJSHandlerDelegate == null) {
                    return;
                }
                if (bool.booleanValue()) {
                    iJSHandlerDelegate.successCallback(null);
                } else {
                    iJSHandlerDelegate.failCallback(null);
                }
            }
        });
    }

    /**
     * Takes no action and calls neither callback.
     */
    @Override // com.dianping.titansadapter.AbstractJSBPerformer, com.dianping.titansadapter.IJSBPerformer
    public void bind(BindTitans bindTitans, IJSHandlerDelegate<TTBind> iJSHandlerDelegate) {
    }

    @Override // com.dianping.titansadapter.AbstractJSBPerformer, com.dianping.titansadapter.IJSBPerformer
    public void getCityInfo(IJSHandlerDelegate<TTCityInfo> iJSHandlerDelegate) {
        // Fails at once with a null result; location, pay, share and photo upload below do the
        // same.
        iJSHandlerDelegate.failCallback(null);
    }

    @Override // com.dianping.titansadapter.AbstractJSBPerformer, com.dianping.titansadapter.IJSBPerformer
    public void getLocation(JSONObject jSONObject, final IJSHandlerDelegate<JsBridgeResult> iJSHandlerDelegate) {
        iJSHandlerDelegate.failCallback(null);
    }

    @Override // com.dianping.titansadapter.AbstractJSBPerformer, com.dianping.titansadapter.IJSBPerformer
    public void pay(PayTitans payTitans, IJSHandlerDelegate<TTPay> iJSHandlerDelegate) {
        iJSHandlerDelegate.failCallback(null);
    }

    @Override // com.dianping.titansadapter.AbstractJSBPerformer, com.dianping.titansadapter.IJSBPerformer
    public void share(ShareTitans shareTitans, IJSHandlerDelegate<TTShare> iJSHandlerDelegate) {
        iJSHandlerDelegate.failCallback(null);
    }

    @Override // com.dianping.titansadapter.AbstractJSBPerformer, com.dianping.titansadapter.IJSBPerformer
    public void uploadPhoto(UploadPhotoTitans uploadPhotoTitans, IJSHandlerDelegate<TTUploadPhoto> iJSHandlerDelegate) {
        iJSHandlerDelegate.failCallback(null);
    }
}
