/*
 * Runs an authorization login with no page of its own. onCreate starts the login screen for
 * REQUEST_AUTH and sets the AuthLoginInstance logged-in flag. When the result comes back, an OK
 * result with data and a client id makes the presenter exchange the stored TGC for an ssoid; every
 * other outcome goes to onTgcLoginError. Success and error both notify each registered
 * AuthorizationListener, reset the flag, clear the listeners and close the screen after a delay.
 */
package com.meituan.ssologin.view.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;

import com.meituan.android.privacy.aop.ActivityResultAOP;
import com.meituan.ssologin.AuthLoginInstance;
import com.meituan.ssologin.R;
import com.meituan.ssologin.SsoLoginAgent;
import com.meituan.ssologin.callback.AuthorizationListener;
import com.meituan.ssologin.entity.AuthFactor;
import com.meituan.ssologin.entity.response.TgcLoginResponse;
import com.meituan.ssologin.presenter.AuthorizationPresenter;
import com.meituan.ssologin.utils.TgcManager;
import com.meituan.ssologin.utils.TokenManager;
import com.meituan.ssologin.utils.Utils;
import com.meituan.ssologin.view.api.IAuthorizationView;

import io.reactivex.Observable;
import io.reactivex.functions.Consumer;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class AuthLoginActivity extends BaseActivity implements IAuthorizationView {
    public static final String EXTRA_CLIENT_ID = "key_client_id";
    public static final String EXTRA_SHOW_UI = "key_show_ui"; // 展示页面还是后台登录
    /**
     * Request code that links the startLoginActivity call in onCreate to the check in
     * onActivityResult.
     */
    public static final int REQUEST_AUTH = 1001;
    private View loadingView;
    private TokenManager tokenManager;
    private String clientId;
    private AuthorizationPresenter presenter;

    @Override
    public void showAuthorizationMessage(String authMsg) {

    }

    @Override
    public void onAuthFactorRequired(int authLevel, String factorType, String factors, List<String> factorTypes, String requestCode, String errorMsg, List<AuthFactor> authFactors) {

    }

    @Override
    public void showProgress() {

    }

    @Override
    public void hideProgress() {

    }

    /**
     * Observable.timer emits once after 500 ms, then the screen finishes with the same fade
     * animations used when it opened. An error from the timer is only logged.
     */
    private void finishDelayed() { // 延迟500毫秒后关闭页面
        Observable.timer(500, TimeUnit.MILLISECONDS)
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        finish();
                        overridePendingTransition(R.anim.open_alpha_dialog, R.anim.close_alpha_dialog);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Utils.logException(throwable);
                    }
                });
    }

    @Override
    public void needDegraded() {

    }

    @Override
    public void onTgcLoginSuccess(TgcLoginResponse loginResponse) {
        // A null response or null data does nothing: no listener is notified, the flag stays set
        // and the screen stays open.
        if (loginResponse != null && loginResponse.getData() != null) {
            // The TGC is saved before listeners are notified. An empty ssoid is turned into an
            // error with code -1.
            TgcManager.getInstance().setTgc(loginResponse.getData().getTgc());
            if (!TextUtils.isEmpty(loginResponse.getData().getSsoid())) {
                for (AuthorizationListener authorizationListener : AuthLoginInstance.instance.getListeners()) {
                    authorizationListener.onAuthSuccess(loginResponse.getData().getSsoid(), loginResponse.getData().getFirstLoginType());
                }
                AuthLoginInstance.instance.setLoggedIn(false);
                AuthLoginInstance.instance.clearListeners();
                finishDelayed();
            } else {
                onTgcLoginError(-1, "登录信息为空");
            }
        }
    }

    @Override
    public void onTgcLoginError(int errorCode, String errorMsg) {
        // Each listener gets the message with a prefix, e.g. "您已取消授权" becomes "授权失败:您已取消授权".
        for (AuthorizationListener authorizationListener : AuthLoginInstance.instance.getListeners()) {
            authorizationListener.onError(errorCode, "授权失败:" + errorMsg);
        }
        AuthLoginInstance.instance.setLoggedIn(false);
        AuthLoginInstance.instance.clearListeners();
        finishDelayed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        ActivityResultAOP.onActivityResultEnter();
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_AUTH) {
            if (resultCode == RESULT_OK) {
                // The data intent is only checked for null and is not read. The TGC for the
                // exchange comes from TgcManager.
                if (data == null || clientId == null) {
                    onTgcLoginError(-1, "从大象授权遇到未知错误");
                } else {
                    presenter.getSsoIdWithTgc(this, clientId, TgcManager.getInstance().getTgc());
                    // The early return calls onActivityResultExit itself, so every path leaves the
                    // enter/exit calls paired.
                    ActivityResultAOP.onActivityResultExit();
                    return;
                }
            } else if (resultCode == RESULT_CANCELED) {
                onTgcLoginError(-1, "您已取消授权");
            } else {
               onTgcLoginError(-1, "授权失败");
            }
        }
        ActivityResultAOP.onActivityResultExit();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authorization);
        overridePendingTransition(R.anim.open_alpha_dialog, R.anim.close_alpha_dialog);
        Utils.logDebug(this, "打开了授权页面");
        loadingView = findViewById(R.id.loading_content);
        // clientId may be null, and then an OK result is reported as an error.
        clientId = getIntent().getStringExtra(AuthLoginActivity.EXTRA_CLIENT_ID);
        tokenManager = new TokenManager();
        presenter = new AuthorizationPresenter(this);
        SsoLoginAgent.getInstance().startLoginActivity(this, "", "", REQUEST_AUTH);
        // The flag is set right after the login screen is launched, and both the success path and
        // the error path set it back to false.
        AuthLoginInstance.instance.setLoggedIn(true);
    }
}
