/*
 * Runs WeChat login for a view. The constructor creates a WeChat API handle from the manifest key
 * and registers a local broadcast receiver for the "weixinlogin" action. startLogin picks a path
 * from whether WeChat is installed and from loginType: ask the WeChat app for an auth code, open a
 * scan deep link, or show a toast. Codes that arrive through the receiver are kept in lastCode and
 * passed to the view. onWxResult posts a code to the login endpoint, lets verification and SSO
 * handling retry, saves the token and reports the result to the view. onDestroy cancels pending
 * requests and unregisters the receiver.
 */
package com.meituan.epassport.thirdparty.loginbywx;

import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.meituan.epassport.base.VerifyTransform;
import com.meituan.epassport.base.datastore.EPassportPersistUtil;
import com.meituan.epassport.base.network.errorhandling.ServerException;
import com.meituan.epassport.base.network.model.EPassportApiResponse;
import com.meituan.epassport.base.network.model.TokenBaseModel;
import com.meituan.epassport.base.rx.RxTransformer;
import com.meituan.epassport.base.rx.TokenMapper;
import com.meituan.epassport.base.sso.SSOTransform;
import com.meituan.epassport.base.thirdparty.EPManifestUtil;
import com.meituan.epassport.base.thirdparty.loginbywx.IEPassportWXLoginPresenter;
import com.meituan.epassport.base.thirdparty.loginbywx.IEPassportWXLoginView;
import com.meituan.epassport.base.utils.LifecycleUtils;
import com.meituan.epassport.base.utils.LogUtils;
import com.meituan.epassport.base.utils.ToastUtil;
import com.meituan.epassport.thirdparty.network.ThirdPartyApiService;
import com.meituan.epassport.thirdparty.wxapi.IWXRegisterReceiver;
import com.meituan.epassport.thirdparty.wxapi.WXLoginReceiver;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class EPassportWXLoginPresenter implements IEPassportWXLoginPresenter {
    private static final String TAG = "EPassportWXLoginPresenter";
    /**
     * Holds every login request in flight, retries included, so onDestroy can cancel them
     * together; clear() leaves the composite usable for later adds.
     */
    private final CompositeSubscription subscriptions = new CompositeSubscription();
    private final IWXAPI wxApi;
    private final IEPassportWXLoginView view;
    /**
     * Null while no receiver is registered or after registration failed; registerReceiver checks
     * it so it never registers twice.
     */
    private WXLoginReceiver receiver;
    /**
     * Null until the receiver delivers a code; returned by getAuthCode and passed to onBindStatus
     * when login fails with server code 1201.
     */
    private String lastCode;
    /**
     * Chooses the start path. 2 opens the scan deep link even when WeChat is installed; 1, 3 and
     * any other value request a code. When WeChat is missing, 2 and 3 open the deep link and other
     * values show a toast.
     */
    private int loginType;
    private Uri callbackUri;

    /**
     * Defaults to loginType 1 with no callback URI: a code request when WeChat is installed,
     * otherwise only a toast.
     */
    public EPassportWXLoginPresenter(IEPassportWXLoginView view) {
        this(view, 1, null);
    }

    public EPassportWXLoginPresenter(IEPassportWXLoginView view, int loginType, Uri callbackUri) {
        // Fails fast, because the next lines use the view's activity straight away.
        Objects.requireNonNull(view, "IEPassportLoginView is null");
        this.view = view;
        this.wxApi = WXAPIFactory.createWXAPI(view.getFragmentActivity(),
                EPManifestUtil.getWeixinKey(view.getFragmentActivity().getApplicationContext()), false);
        // Runs before loginType is assigned; registerReceiver reads only view and receiver, so the
        // order does not matter.
        registerReceiver();
        this.loginType = loginType;
        // A null argument leaves callbackUri null, and launchWxScan later fills in the default.
        if (callbackUri != null) {
            this.callbackUri = callbackUri;
        }
    }

    @Override
    public void showLoading(boolean isShow) {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onDestroy() {
        subscriptions.clear();
        unregisterReceiver();
    }

    @Override
    public String getAuthCode() {
        return this.lastCode;
    }

    /**
     * Changes the mode after construction. A null URI keeps the earlier one rather than clearing
     * it, so setLoginParams(3, null) after building with URI X still opens X.
     */
    public void setLoginParams(int loginType, Uri callbackUri) {
        this.loginType = loginType;
        if (callbackUri == null) {
            return;
        }
        this.callbackUri = callbackUri;
    }

    @Override
    public void startLogin() {
        // Returns silently when the activity can no longer be used, so WeChat is never started
        // from a dead screen.
        if (LifecycleUtils.isActivityUnavailable(view.getFragmentActivity())) {
            return;
        }
        if (wxApi.isWXAppInstalled()) {
            startLogin2();
        } else if (view != null) {
            launchWxScan();
        }
    }

    private void startLogin2() {
        // Reached only when WeChat is installed; only type 2 still goes to the scan link.
        switch (loginType) {
            case 2:
                launchWxScan();
                break;
            case 3:
            case 1:
            default:
                requestWxCode();
                break;
        }
    }

    /**
     * The tag is sent to the server as thirdCategory, next to the code and the app id.
     */
    @Override
    public void onWxResult(String tag, String thirdCode) {
        // A null or empty code ends the call without a request or a view callback.
        if (TextUtils.isEmpty(thirdCode)) {
            return;
        }
        if (LifecycleUtils.isActivityUnavailable(view.getFragmentActivity())) {
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("code", thirdCode);
        map.put("appid", EPManifestUtil.getWeixinKey(view.getFragmentActivity()));
        map.put("thirdCategory", tag);
        loginByWx(map);
    }

    /**
     * The request runs on the io scheduler and the token mapper on that side, and results come
     * back on the main thread. An error goes first to VerifyTransform and then to SSOTransform.
     * Each gets the same params and a callback that reruns loginByWx with a possibly changed map,
     * so a retry adds a new subscription to the same composite. Errors that both let through reach
     * onLoginError.
     */
    private void loginByWx(Map<String, String> params) {
        LogUtils.e(TAG, "wxLogin");
        view.hideLoading();
        subscriptions.add(ThirdPartyApiService.getInstance().loginByWX(params)
                .compose(RxTransformer.<TokenBaseModel>responseTransformer())
                .subscribeOn(Schedulers.io())
                .map(TokenMapper.<TokenBaseModel>responseMapper())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorResumeNext(new Func1<Throwable, Observable<? extends EPassportApiResponse<TokenBaseModel>>>() {
                    @Override
                    public Observable<? extends EPassportApiResponse<TokenBaseModel>> call(Throwable throwable) {
                        view.showLoading();
                        return VerifyTransform.transformError(view.getFragmentActivity(), throwable, params,
                                map -> loginByWx(map));
                    }
                })
                .onErrorResumeNext(new Func1<Throwable, Observable<? extends EPassportApiResponse<TokenBaseModel>>>() {
                    @Override
                    public Observable<? extends EPassportApiResponse<TokenBaseModel>> call(Throwable throwable) {
                        view.showLoading();
                        return SSOTransform.handleSsoRequired(view.getFragmentActivity(), throwable, params,
                                map -> loginByWx(map));
                    }
                })
                .subscribe(new Action1<EPassportApiResponse<TokenBaseModel>>() {
                    @Override
                    public void call(EPassportApiResponse<TokenBaseModel> model) {
                        onLoginSuccess(model);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        onLoginError(throwable);
                    }
                })
        );
    }

    /**
     * Saves the response data, then reads the token back through getCurrentTokenModel and passes
     * what was read to the view.
     */
    private void onLoginSuccess(EPassportApiResponse<TokenBaseModel> tokenBaseModel) {
        LogUtils.e(TAG, "wxLogin success");
        view.showLoading();
        EPassportPersistUtil.saveTokenBaseModel(tokenBaseModel.getData());
        view.onLoginSuccess(EPassportPersistUtil.getCurrentTokenModel());
    }

    private void onLoginError(Throwable throwable) {
        view.showLoading();
        // Code 1201 also reports bind status with lastCode and true; every error, 1201 included,
        // still reaches onLoginFailure afterwards.
        if (throwable instanceof ServerException) {
            if (((ServerException) throwable).code == 1201) {
                view.onBindStatus(lastCode, true);
            }
        }
        if (view != null) {
            view.onLoginFailure(throwable);
        }
    }

    /**
     * Called only from the constructor, so after the receiver is dropped, for example on a
     * cancelled login, this presenter gets no further broadcasts.
     */
    private void registerReceiver() {
        if (LifecycleUtils.isActivityUnavailable(view.getFragmentActivity())) {
            return;
        }
        if (receiver != null) {
            return;
        }
        if (view == null) {
            return;
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("weixinlogin");
        receiver = new WXLoginReceiver();
        IWXRegisterReceiver callback = new IWXRegisterReceiver() {
            @Override
            public void onCodeReceived(String code) {
                // Kept so getAuthCode and the 1201 bind-status path can use this code later.
                lastCode = code;
                if (view != null) {
                    view.onLoginMessage(code);
                }
            }

            @Override
            public void onNoCodeReceived() {
                if (view != null) {
                    view.onLoginStart();
                }
            }

            @Override
            public void onLoginCancelled() {
                unregisterReceiver();
            }
        };
        receiver.setCallback(callback);
        // If registration throws, receiver goes back to null, so unregisterReceiver does nothing.
        try {
            LocalBroadcastManager.getInstance(view.getFragmentActivity()).registerReceiver(receiver, intentFilter);
        } catch (Exception e) {
            receiver = null;
        }
    }

    /**
     * Only hands the request to WeChat, with scope snsapi_userinfo and state "epassport"; no
     * result is handled here.
     */
    private void requestWxCode() {
        LogUtils.e(TAG, "request wx code");
        SendAuth.Req localReq = new SendAuth.Req();
        localReq.scope = "snsapi_userinfo";
        localReq.state = "epassport";
        wxApi.sendReq(localReq);
    }

    private void launchWxScan() {
        switch (loginType) {
            case 2:
            case 3:
                // Built once and stored, so later launches reuse the same default URI.
                if (callbackUri == null) {
                    callbackUri = new Uri.Builder()
                            .scheme("epassport")
                            .authority("e.passport.example")
                            .path("/wx_scan")
                            .build();
                }
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.setData(callbackUri);
                // Starts a VIEW intent for the URI on the view's activity; the call is not wrapped
                // in a try block.
                view.getFragmentActivity().startActivity(intent);
                break;
            case 1:
            default:
                // Types 1 and others show a toast asking the user to install WeChat instead of
                // opening the scan page.
                String wxAppNotFoundMsg = "请先安装微信";
                ToastUtil.showToastSafely(view.getFragmentActivity(), wxAppNotFoundMsg);
                break;
        }
    }

    /**
     * receiver is set to null in every case, so a second call, for example from onDestroy after a
     * cancelled login, does nothing.
     */
    private void unregisterReceiver() {
        if (receiver != null && view != null && view.getFragmentActivity() != null) {
            LocalBroadcastManager.getInstance(view.getFragmentActivity()).unregisterReceiver(receiver);
            LogUtils.e(TAG, "unregister receiver!");
        }
        receiver = null;
    }
}
