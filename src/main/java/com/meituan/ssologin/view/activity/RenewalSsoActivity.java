/*
 * Renews the SSO id in a translucent screen and reports the outcome to the listeners held by
 * RenewalSsoidInstance. onCreate asks AuthorizationPresenter for a new ssoid using the stored TGC
 * and arms a 10-second timeout, and the presenter answers through the IAuthorizationView
 * callbacks. If an extra auth factor is needed, AuthActivity is opened and its result comes back
 * through startWithResult and onNewIntent, while onResume treats a plain return as a failure. Each
 * end path notifies the listeners, clears the renewing flag and the listener list, and closes the
 * screen.
 */
package com.meituan.ssologin.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;

import com.meituan.ssologin.OnRenewalSsoidListener;
import com.meituan.ssologin.R;
import com.meituan.ssologin.RenewalSsoidInstance;
import com.meituan.ssologin.entity.AuthFactor;
import com.meituan.ssologin.entity.response.TgcLoginResponse;
import com.meituan.ssologin.presenter.AuthorizationPresenter;
import com.meituan.ssologin.utils.TgcManager;
import com.meituan.ssologin.utils.TokenManager;
import com.meituan.ssologin.utils.Utils;
import com.meituan.ssologin.view.api.IAuthorizationView;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public class RenewalSsoActivity extends BaseActivity implements IAuthorizationView {

    /**
     * Intent extra with the client id; without it no request is sent and only the timeout ends the
     * renewal.
     */
    public static final String KEY_CLIENT_ID = "key_client_id";
    /**
     * Intent extra; false hides the loading view, and a missing extra counts as true.
     */
    public static final String KEY_SHOW_UI = "key_show_ui";
    public static final int REQUEST_CODE = 1;
    private String clientId;
    private boolean showUi = true;
    private AuthorizationPresenter presenter;
    private TokenManager tokenManager;
    private View loadingView;
    // Set once the user has been sent to the auth page; returning without a result counts as a failure
    private boolean waitingForAuth;


    // Fails the renewal when no result has arrived within the timeout
    private Handler timeoutHandler = new Handler(){
        // Any message ends the renewal as a failure. Only message 0 is sent, in onCreate, and it
        // is removed in onAuthFactorRequired and onDestroy.
        @Override
        public void handleMessage(Message msg) {
            Utils.logDebug(this,"handleMessage TIME OUT");
            onTgcLoginError(-1,"TIME OUT");
            super.handleMessage(msg);
        }
    };



    /**
     * Closes the screen with the fade transition, deferred through a zero-delay RxJava timer; an
     * error thrown while finishing is only logged. Every end path calls this after the listeners
     * have been told.
     */
    private void finishWithAnimation() {
        Observable.timer(0, TimeUnit.MILLISECONDS)
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        finish();
                        //自定义动画
                        overridePendingTransition(R.anim.open_alpha_dialog, R.anim.close_alpha_dialog);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Utils.logException(throwable);
                    }
                });
    }

    /**
     * Hands the auth result string back to this screen. CLEAR_TOP with SINGLE_TOP removes the
     * activities above a running instance on the back stack and delivers the intent to that
     * instance in onNewIntent instead of creating a new one.
     */
    public static void startWithResult(Activity context, String result) {
        Intent tokenIntent = new Intent(context, RenewalSsoActivity.class);
        tokenIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        tokenIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        tokenIntent.putExtra("login_result", result);
        context.startActivity(tokenIntent);
    }


    @Override
    public void showAuthorizationMessage(String task) {

    }

    @Override
    public void onTgcLoginSuccess(TgcLoginResponse result) {
        Utils.logDebug(this, "getSsoIdSuccess =======：");
        // A missing result or data returns without telling listeners or finishing; the timeout
        // posted in onCreate, if still pending, then ends the renewal.
        if (result == null || result.getData() == null) {
            return;
        }
        // The TGC is stored before the ssoid check, so it is kept even when the renewal then
        // fails.
        TgcManager.getInstance().setTgc(result.getData().getTgc());
        String ssoId = result.getData().getSsoid();
        Utils.logDebug(this, "getSsoIdSuccess ssoid ：" + (TextUtils.isEmpty(ssoId) ? "empty" : "received"));
        if (!TextUtils.isEmpty(ssoId)) {
            Utils.logDebug(this, "getSsoIdSuccess-----");
            // Each listener gets onSuccess with the ssoid, its expiry and the first login type,
            // then the full response.
            for (OnRenewalSsoidListener tempListener : RenewalSsoidInstance.instance.getListeners()) {
                tempListener.onSuccess(result.getData().getSsoid(),
                        result.getData().getSsoIdExpireTime(), result.getData().getFirstLoginType());
                tempListener.onTgcLoginResponse(result);
            }
            RenewalSsoidInstance.instance.setRenewing(false);
            RenewalSsoidInstance.instance.clearListeners();
            finishWithAnimation();
        } else {
            // An empty ssoid is reported as a failure with code -1.
            onTgcLoginError(-1, "登录信息为空");
        }
    }

    @Override
    public void onTgcLoginError(int code, String message) {
        // Common failure path, also used for the timeout, an empty or unreadable auth result and a
        // user who backs out of the auth page; those all pass code -1, while presenter errors pass
        // their own code.
        Utils.logDebug(this, "getSsoIdFailed" + message);
        for (OnRenewalSsoidListener tempListener : RenewalSsoidInstance.instance.getListeners()) {
            tempListener.onFailed(code, message);
        }
        RenewalSsoidInstance.instance.setRenewing(false);
        RenewalSsoidInstance.instance.clearListeners();
        finishWithAnimation();
    }


    @Override
    public void showProgress() {


    }

    @Override
    public void hideProgress() {

    }

    @Override
    public void needDegraded() {

    }

    @Override
    public void onAuthFactorRequired(int code, String message, String uuid, List<String> optionalRegionList, String sessionId, String uid, List<AuthFactor> authFactorList) {
        // The lists are cast to ArrayList for the intent, so they must be ArrayList instances or
        // the casts throw. The timeout is removed because the user may stay longer than 10 seconds
        // on the auth page; from here onNewIntent or onResume ends the renewal.
        AuthActivity.start(RenewalSsoActivity.this, uuid, (ArrayList<String>) optionalRegionList, sessionId,
                uid, (ArrayList<AuthFactor>) authFactorList);
        Utils.logDebug(this, "RenewalSsoActivity onLoginAuth " + message);
        timeoutHandler.removeMessages(0);
        waitingForAuth = true;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authorization);
        overridePendingTransition(R.anim.open_alpha_dialog, R.anim.close_alpha_dialog);
        Utils.logDebug(this,"打开ssoid续期页面");
        loadingView = findViewById(R.id.loading_content);
        clientId = getIntent().getStringExtra(KEY_CLIENT_ID);
        showUi = getIntent().getBooleanExtra(KEY_SHOW_UI, true);
        if (!showUi) {
            loadingView.setVisibility(View.GONE);
        }
        tokenManager = new TokenManager();
        presenter = new AuthorizationPresenter(this);
        if (clientId != null) {
            Utils.logDebug(this, "onCreate tgclogin");
            // The request sends the TGC held by TgcManager; its answer arrives in
            // onTgcLoginSuccess, onTgcLoginError or onAuthFactorRequired.
            presenter.getSsoIdAuthByTgc(this,clientId, TgcManager.getInstance().getTgc());
        }
        // Posted even when no request was sent, so a missing client id fails after 10000 ms (10
        // s).
        timeoutHandler.sendEmptyMessageDelayed(0,10000);
    }

    @Override
    protected void onDestroy() {
        Utils.logDebug(this,"RenewalSsoActivity onDestroy");
        // Detaching the view and dropping the timeout stop callbacks into a destroyed activity.
        presenter.detachView();
        timeoutHandler.removeMessages(0);
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Cleared first because onNewIntent runs before onResume, so a result from AuthActivity is
        // handled here and onResume does not also report a failure.
        waitingForAuth = false;
        String str = intent.getStringExtra("login_result");
        Utils.logDebug(this, "onNewIntent  str ： " + (TextUtils.isEmpty(str) ? "empty" : "received"));
        if (TextUtils.isEmpty(str)) {
            onTgcLoginError(-1, "登录信息为空");
            return;
        }
        try {
            // Any parse error is reported as a failure. Missing keys read as empty strings or 0,
            // so {"tgc":"x"} stores the TGC and then fails on the empty ssoid.
            JSONObject jsonData = new JSONObject(str);
            String ssoid = jsonData.optString("ssoid");
            String tgc = jsonData.optString("tgc");
            int tgcCookieExpireTime = jsonData.optInt("tgcCookieExpireTime");
            String tgcCookieName = jsonData.optString("tgcCookieName");
            String account = jsonData.optString("account");
            long ssoIdExpireTime = jsonData.optLong("ssoIdExpireTime");
            TgcManager.getInstance().setTgc(tgc);
            if (!TextUtils.isEmpty(ssoid)) {
                for (OnRenewalSsoidListener tempListener : RenewalSsoidInstance.instance.getListeners()) {
                    // Unlike onTgcLoginSuccess, listeners get only onSuccess here, not
                    // onTgcLoginResponse.
                    tempListener.onSuccess(ssoid, ssoIdExpireTime, jsonData.optString("firstLoginType"));
                }
                Utils.logDebug(this,"走了new intent中的 授权返回成功");
                RenewalSsoidInstance.instance.setRenewing(false);
                RenewalSsoidInstance.instance.clearListeners();
                finishWithAnimation();
            } else {
                onTgcLoginError(-1, "登录信息为空");
            }
        } catch (Exception e) {
            onTgcLoginError(-1, "登录信息为空");
            Utils.logException(e);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Still set means the user came back from AuthActivity without a result arriving through
        // onNewIntent, so the renewal fails.
        if (waitingForAuth) {
            Utils.logDebug(this, "RenewalSsoActivity 用户主动返回");
            onTgcLoginError(-1, "登录信息为空");
        }
    }

}
