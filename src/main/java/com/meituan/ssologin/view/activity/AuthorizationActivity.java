/*
 * Runs an authorization round trip for a client id: on creation it asks the presenter for an ssoid
 * using the stored tgc and any cookies passed in the intent, and arms a ten-second timeout that
 * reports failure unless it is cleared first. The presenter calls back into the view methods.
 * Success stores the new tgc and hands the ssoid to every registered listener, while failure hands
 * them an error; both paths clear the shared listener list and the authorizing flag before
 * closing. When showAuthorizationMessage is called, an external authorization screen is launched
 * for a result, and a returned tgc restarts the ssoid request.
 */
package com.meituan.ssologin.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;

import com.meituan.android.privacy.aop.ActivityResultAOP;
import com.meituan.ssologin.AuthorizationInstance;
import com.meituan.ssologin.R;
import com.meituan.ssologin.callback.AuthLoginListener;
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

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class AuthorizationActivity extends BaseActivity implements IAuthorizationView {
    /**
     * Request code for the external authorization screen; onActivityResult only acts on results
     * that carry it.
     */
    public static final int REQUEST_CODE_AUTHORIZATION = 0x1;
    public static final String KEY_CLIENT_ID = "key_client_id";
    public static final String KEY_PLATFORM_TYPE = "key_platform_type";
    public static final String KEY_REQUEST_APP = "key_request_app";
    public static final String KEY_COOKIE_INFO = "key_cookie_info";
    /**
     * Defaults to true when the extra is absent; false only hides the loading view, and the
     * request flow stays the same.
     */
    public static final String KEY_SHOW_UI = "key_show_ui";
    private String clientId;
    private String platformType;
    private String requestApp;
    private AuthorizationPresenter presenter;
    private boolean showUi = true;
    private View loadingView;
    private TokenManager tokenManager;

    /**
     * Any message reaching this handler counts as a timeout. onCreate and the code-200 result
     * queue message 0 ten seconds ahead, and it is removed once the external screen opens or the
     * activity is destroyed.
     */
    private Handler timeoutHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            onTgcLoginError(-1, "TIME OUT");
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_authorization);
        overridePendingTransition(R.anim.open_alpha_dialog, R.anim.close_alpha_dialog);
        Utils.logDebug(this, "打开了授权页面");
        loadingView = findViewById(R.id.loading_content);
        clientId = getIntent().getStringExtra(KEY_CLIENT_ID);
        platformType = getIntent().getStringExtra(KEY_PLATFORM_TYPE);
        requestApp = getIntent().getStringExtra(KEY_REQUEST_APP);
        // An absent cookie extra becomes an empty map, so the presenter call below always receives
        // a non-null map.
        HashMap<String, String> cookies = (HashMap<String, String>) getIntent().getSerializableExtra(KEY_COOKIE_INFO);
        if (cookies == null) {
            cookies = new HashMap<>();
        }
        showUi = getIntent().getBooleanExtra(KEY_SHOW_UI, true);
        if (!showUi) {
            loadingView.setVisibility(View.GONE);
        }
        tokenManager = new TokenManager();
        presenter = new AuthorizationPresenter(this);
        // Without a client id no request is sent and no timeout is armed.
        if (clientId != null) {
            presenter.getSsoIdFull(this, clientId, platformType, requestApp, TgcManager.getInstance().getTgc(), cookies);
            timeoutHandler.sendEmptyMessageDelayed(0, 10 * 1000);
        }
        // Set after the request is dispatched; it is cleared again on success, on error or in
        // onDestroy.
        AuthorizationInstance.instance.setAuthorizing(true);

    }

    @Override
    protected void onDestroy() {
        AuthorizationInstance.instance.setAuthorizing(false);
        // Removing message 0 keeps a queued timeout from reporting an error after the activity is
        // gone.
        timeoutHandler.removeMessages(0);
        super.onDestroy();

    }

    @Override
    public void showProgress() {

    }

    @Override
    public void hideProgress() {

    }

    @Override
    public void onTgcLoginSuccess(TgcLoginResponse userInfoResponse) {
        // If the response or its data is null, nothing is reported here, and any queued timeout
        // reports the failure later.
        if (userInfoResponse != null && userInfoResponse.getData() != null) {
            // The tgc is stored even when the ssoid turns out to be empty.
            TgcManager.getInstance().setTgc(userInfoResponse.getData().getTgc());
            if (!TextUtils.isEmpty(userInfoResponse.getData().getSsoid())) {
                for (AuthorizationListener listener : AuthorizationInstance.instance.getListeners()) {
                    listener.onAuthSuccess(userInfoResponse.getData().getSsoid(), userInfoResponse.getData().getFirstLoginType());
                }
                AuthorizationInstance.instance.setAuthorizing(false);
                // Once the listeners are cleared, a later timeout error in this activity notifies
                // nobody.
                AuthorizationInstance.instance.clearListeners();
                finishAfterDelay();
            } else {
                // An empty ssoid is turned into an error for the listeners.
                onTgcLoginError(-1, "登录信息为空");
            }
        }
    }

    @Override
    public void onTgcLoginError(int code, String errMsg) {
        // Every listener receives the code with the message prefixed; the flag and the list are
        // then reset just as on success.
        for (AuthorizationListener listener : AuthorizationInstance.instance.getListeners()) {
            listener.onError(code, "授权失败:" + errMsg);
        }
        AuthorizationInstance.instance.setAuthorizing(false);
        AuthorizationInstance.instance.clearListeners();
        finishAfterDelay();
    }

    @Override
    public void needDegraded() {

    }

    @Override
    public void onAuthFactorRequired(int factorCode, String ticket, String token, List<String> userName, String tgc, String mobile, List<AuthFactor> authFactorList) {
    }

    @Override
    public void showAuthorizationMessage(String message) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("mtdaxiang://www.corp.example/NAWebview"));
        intent.setAction(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The page link travels as an extra under CommonWebViewActivity's link key.
        intent.putExtra(CommonWebViewActivity.KEY_LINK_URL, message);
        try {
            // The timeout is cleared only when the launch succeeds; if starting fails, the
            // exception is logged and the timeout still fires after ten seconds.
            startActivityForResult(intent, REQUEST_CODE_AUTHORIZATION);
            timeoutHandler.removeMessages(0);
        } catch (Exception e) {
            Utils.logException(e);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Enter and exit calls bracket the whole method, and the early return for null data calls
        // exit itself so the pair stays balanced.
        ActivityResultAOP.onActivityResultEnter();
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_AUTHORIZATION) {
            if (resultCode == Activity.RESULT_OK) {
                if (data == null) {
                    onTgcLoginError(-1, "授权失败:数据为空");
                    ActivityResultAOP.onActivityResultExit();
                    return;
                }
                // A missing code defaults to -1 and falls through to the default branch.
                int code = data.getIntExtra("code", -1);
                String token = data.getStringExtra("tgc");
                switch (code) {
                    case 200:
                        // Code 200 restarts the ssoid request with the returned tgc and no
                        // cookies, re-arms the ten-second timeout and stores the tgc for later
                        // calls.
                        presenter.getSsoIdFull(this, clientId, platformType, requestApp, token, new HashMap<>());
                        timeoutHandler.sendEmptyMessageDelayed(0, 10 * 1000);
                        TgcManager.getInstance().setTgc(token);
                        break;
                    case 20103:
                        // Listeners that implement AuthLoginListener get onLoginFailed and the
                        // rest get onError; the activity then closes at once, without the delayed
                        // fade used elsewhere.
                        for (AuthorizationListener listener : AuthorizationInstance.instance.getListeners()) {
                            if (listener instanceof AuthLoginListener) {
                                ((AuthLoginListener) listener).onLoginFailed(code, "授权失败:从大象授权遇到未知错误");
                            } else {
                                listener.onError(code, "授权失败:从大象授权遇到未知错误");
                            }
                        }
                        AuthorizationInstance.instance.setAuthorizing(false);
                        AuthorizationInstance.instance.clearListeners();
                        finish();
                        break;
                    case 20100:
                        onTgcLoginError(20100, "大象Oauth用户拒绝授权");
                        break;
                    case 20101:
                        onTgcLoginError(20101, "未从大象Oauth获取到用户信息");
                        break;
                    case 504:
                        onTgcLoginError(504,"授权超时，请重试");
                        break;
                    default:
                        onTgcLoginError(-1, "从大象授权遇到未知错误");
                        break;
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                onTgcLoginError(-1, "您已取消授权");
            } else {
                onTgcLoginError(-1, "授权失败");
            }
        }
        ActivityResultAOP.onActivityResultExit();
    }

    /**
     * Waits 500 ms on an RxJava timer, then finishes with the same fade transition used on entry;
     * timer errors are only logged.
     */
    private void finishAfterDelay() {
        Observable.timer(500, TimeUnit.MILLISECONDS).subscribe(new Consumer<Long>() {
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
}
