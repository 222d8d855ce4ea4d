/*
 * Handles a deep-link URI that carries scan-login parameters and forwards them to the passport
 * scan-confirmation screen. If an account is already logged in it forwards at once. Otherwise it
 * subscribes to the event bus, starts login and routes to the login page, then forwards after a
 * login-success event arrives. The four query values are kept in fields between handleIntent and
 * the later jumpToScanConfirm call. Unregistration happens on the first success event, or in
 * onDestroy if none came.
 */
package com.sankuai.saas.biz.account.trantor.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.meituan.epassport.thirdparty.loginbyscan.EPassportScanConfirmLoginActivity;
import com.sankuai.saas.common.util.SaContext;
import com.sankuai.saas.common.util.scheduler.HandlerSchedulers;
import com.sankuai.saas.foundation.account.AccountService;
import com.sankuai.saas.foundation.account.message.LoginSuccessMsg;
import com.sankuai.saas.framework.BundlePlatform;
import com.sankuai.saas.framework.utils.NumberUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LoginAuthActivity extends Activity
{
    private static final String TAG = "LoginAuthActivity";
    private static final String KEY_UNIQUE_ID = "uniqueId";
    private static final String KEY_UUID = "uuid";
    private static final String KEY_STATE = "state";
    private static final String KEY_AUTH_TYPE = "authType";
    private String uniqueId;
    private String uuid;
    private String state;
    private String authType;
    
    private void jumpToScanConfirm() {
        final Intent intent = new Intent();
        // Query keys are renamed here, for example uniqueId becomes unique_id and authType becomes
        // auth_type.
        intent.setClass(this, EPassportScanConfirmLoginActivity.class);
        intent.putExtra("unique_id", this.uniqueId);
        intent.putExtra("uuid", this.uuid);
        intent.putExtra("state", this.state);
        // authType arrives as text and is converted with parseIntOr, with 0 as the fallback passed
        // in.
        intent.putExtra("auth_type", NumberUtils.parseIntOr(this.authType, 0));
        this.startActivity(intent);
        // Finishing after startActivity keeps this hand-off screen off the back stack.
        this.finish();
    }
    
    private void handleIntent(final Intent intent) {
        // Without an intent or a data URI there is nothing to forward, so the screen closes
        // without starting login.
        if (intent == null) {
            Log.w("LoginAuthActivity", "intent is null");
            this.finish();
            return;
        }
        final Uri data = intent.getData();
        if (data == null) {
            Log.w("LoginAuthActivity", "intent data uri is null");
            this.finish();
            return;
        }
        // A missing query parameter leaves its field null, and that null is passed on unchanged to
        // the confirmation screen.
        this.uniqueId = data.getQueryParameter("uniqueId");
        this.uuid = data.getQueryParameter("uuid");
        this.state = data.getQueryParameter("state");
        this.authType = data.getQueryParameter("authType");
        Log.d("LoginAuthActivity", "uniqueId=" + this.uniqueId + ", uuid=" + this.uuid + ", state=" + this.state + ", authType=" + this.authType);
        final AccountService accountService = BundlePlatform.getService(AccountService.class);
        if (accountService.isLogin()) {
            this.jumpToScanConfirm();
        }
        else {
            // Wait for the login result before continuing to the scan confirmation
            EventBus.getDefault().register(this);
            accountService.login();
            BundlePlatform.route(SaContext.getContext(), "shuguopai://mrn?mrn_biz=supermarket&mrn_entry=shuguopaiAccount&mrn_component=login&__adjustStack=true&startUp=true");
        }
    }
    
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.handleIntent(this.getIntent());
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Registration happens only on the not-logged-in path and may already be undone by
        // onReceiveLoginSuccess, so this unregisters only when still registered.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
    
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveLoginSuccess(final LoginSuccessMsg loginSuccessMsg) {
        // Unregistering first stops any later success event from scheduling a second jump.
        EventBus.getDefault().unregister(this);
        // The jump runs 5000 ms after the success event, on the scheduler's handler.
        HandlerSchedulers.getInstance().postDelayed(1, new Runnable() {
            @Override
            public void run() {
                LoginAuthActivity.this.jumpToScanConfirm();
            }
        }, 5000L);
    }
}
