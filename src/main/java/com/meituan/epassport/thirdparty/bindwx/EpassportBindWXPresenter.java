/*
 * Binds the user's WeChat account to the account identified by an access token. The constructor
 * creates the WeChat API client and, only when WeChat is installed, registers a local broadcast
 * receiver for the "weixinlogin" action; startWxAuth then sends a WeChat authorization request.
 * The receiver's code callback and onResume both call bindWX2, which posts the bind request only
 * once a code has arrived and the screen is resumed. onPause resets both flags, and onDestroy
 * clears requests and unregisters the receiver.
 */
package com.meituan.epassport.thirdparty.bindwx;

import android.content.IntentFilter;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.meituan.epassport.base.network.model.EPassportApiResponse;
import com.meituan.epassport.base.rx.RxTransformer;
import com.meituan.epassport.base.thirdparty.EPManifestUtil;
import com.meituan.epassport.base.utils.LifecycleUtils;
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

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class EpassportBindWXPresenter implements IEpassportBindWXPresenter {
    private IEpassportBindWXView view;
    private IWXAPI wxApi;
    private String authCode;
    private int bgSource = -1;
    private CompositeSubscription subscriptions = new CompositeSubscription();
    private boolean isResumed = false;
    /**
     * isResumed and hasAuthCode gate bindWX2 together: the code callback sets hasAuthCode,
     * onResume sets isResumed, and onPause clears both.
     */
    private boolean hasAuthCode = false;
    private WXLoginReceiver wxLoginReceiver;
    private String accessToken;

    public EpassportBindWXPresenter(IEpassportBindWXView view) {
        this.view = Objects.requireNonNull(view, "IEPassportLoginView is null");
        // The app id comes from the manifest via EPManifestUtil, and false turns off the WeChat
        // SDK's signature check for this client.
        wxApi = WXAPIFactory.createWXAPI(
                this.view.getFragmentActivity(),
                EPManifestUtil.getWeixinKey(this.view.getFragmentActivity().getApplicationContext()),
                false
        );
        if (wxApi.isWXAppInstalled()) {
            registerWxReceiver();
        } else {
            // Without WeChat no receiver is registered, so no auth code can reach this presenter
            // even if startWxAuth is called later.
            this.view.showWxInstallState(false);
        }
    }


    @Override
    public void startWxAuthDefault(@NonNull String accessToken) {
        startWxAuth(accessToken, -1);
    }

    @Override
    public void startWxAuth(@NonNull String accessToken, int bgSource) {
        // Token and source are stored before the destroyed check so that a later bindWX2 sends
        // them along with the code.
        this.accessToken = accessToken;
        this.bgSource = bgSource;
        if (LifecycleUtils.isActivityDestroyed(view.getFragmentActivity())) {
            return;
        }
        if (wxApi.isWXAppInstalled()) {
            SendAuth.Req request = new SendAuth.Req();
            request.scope = "snsapi_userinfo";
            request.state = "epassport";
            wxApi.sendReq(request);
        } else {
            if (view != null) {
                //请先安装微信
                ToastUtil.showToastSafely(view.getFragmentActivity(), "请先安装微信");
            }
        }

    }

    private void bindWX2(String thirdCategory, String authCode) {
        // Example: a code arrives while paused, so hasAuthCode becomes true but isResumed is false
        // and nothing is sent. onResume then sets isResumed and calls this again, and the request
        // goes out.
        if (!hasAuthCode || !isResumed) {
            return;
        }
        if (LifecycleUtils.isActivityDestroyed(view.getFragmentActivity())) {
            return;
        }
        Map<String, String> accroute = new HashMap<>();
        accroute.put("accessToken", accessToken);
        accroute.put("code", authCode);
        accroute.put("appid", EPManifestUtil.getWeixinKey(view.getFragmentActivity()));
        // Both callers pass "WECHAT_MOBILE_APP"; bgSource is added only when startWxAuth was given
        // something other than -1.
        accroute.put("thirdCategory", thirdCategory);
        if (bgSource != -1) {
            accroute.put("bgSource", String.valueOf(bgSource));
        }
        view.showLoading();
        subscriptions.add(ThirdPartyApiService.getInstance().bindWX(accroute)
                .compose(RxTransformer.responseTransformer())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        this::onBindSuccess,
                        this::onBindError
                ));
    }

    private void onBindSuccess(EPassportApiResponse response) {
        view.hideLoading();
        view.showBindSuccess();
    }

    private void onBindError(Throwable e) {
        view.hideLoading();
        view.showBindError(e);
    }

    private void registerWxReceiver() {
        if (LifecycleUtils.isActivityDestroyed(view.getFragmentActivity())) {
            return;
        }
        // Called only from the constructor; the null check still allows at most one registered
        // receiver.
        if (wxLoginReceiver == null && view != null) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("weixinlogin");
            wxLoginReceiver = new WXLoginReceiver();
            wxLoginReceiver.setCallback(new IWXRegisterReceiver() {
                @Override
                public void onCodeReceived(String code) {
                    hasAuthCode = true;
                    authCode = code;
                    bindWX2("WECHAT_MOBILE_APP", authCode);
                }

                @Override
                public void onNoCodeReceived() {
                    if (view != null) {
                        view.showWxCancelled();
                    }
                }

                @Override
                public void onLoginCancelled() {
                    // Registration happens only in the constructor, so after a cancelled login
                    // this presenter receives no further codes.
                    unregisterWxReceiver();
                }
            });
            // If registration throws, wxLoginReceiver is reset to null so unregisterWxReceiver has
            // nothing to remove.
            try {
                LocalBroadcastManager.getInstance(view.getFragmentActivity())
                        .registerReceiver(wxLoginReceiver, intentFilter);
            } catch (Exception e) {
                //暂无异常log
                wxLoginReceiver = null;
            }
        }
    }

    private void unregisterWxReceiver() {
        if (wxLoginReceiver != null && view != null && view.getFragmentActivity() != null) {
            LocalBroadcastManager.getInstance(view.getFragmentActivity()).unregisterReceiver(wxLoginReceiver);
        }
        // The field is cleared even when the view or activity is gone and the receiver could not
        // be unregistered.
        wxLoginReceiver = null;
    }

    @Override
    public void onDestroy() {
        this.subscriptions.clear();
        unregisterWxReceiver();
    }

    @Override
    public void showLoading(boolean isShow) {

    }

    @Override
    public void onPause() {
        isResumed = false;
        // Clearing hasAuthCode means a code that was already sent is not posted again on the next
        // resume; only a new code re-arms the gate.
        hasAuthCode = false;
    }

    @Override
    public void onResume() {
        isResumed = true;
        bindWX2("WECHAT_MOBILE_APP", authCode);
    }

    /**
     * Subscriptions added here are cleared together with the bind request in onDestroy.
     */
    public void addSubscription(Subscription subscription) {
        this.subscriptions.add(subscription);
    }
}
