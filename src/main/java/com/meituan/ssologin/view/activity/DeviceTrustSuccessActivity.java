/*
 * Confirmation screen shown after a device is trusted; it forwards the login info to the next
 * screen after a delay. After 3000 ms, redirectTask opens the renewal screen if a renewal is in
 * progress. Otherwise it opens the screen for login pattern 1 or 2; any other pattern just
 * finishes. The action button cancels the timer and goes through AcHelper instead.
 */
package com.meituan.ssologin.view.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.annotation.Nullable;

import com.meituan.ssologin.R;
import com.meituan.ssologin.RenewalSsoidInstance;
import com.meituan.ssologin.config.GlobalLoginPattern;
import com.meituan.ssologin.utils.business.AcHelper;

public class DeviceTrustSuccessActivity extends BaseActivity {

    public static final String loginInfoKey = "intent_key_login_info";

    /**
     * Login info string taken from the intent extra and passed unchanged to the next screen; null
     * if start was bypassed.
     */
    private String loginInfo;
    private Handler handler = new Handler();


    public static void start(Context context, String loginInfo) {
        Intent intent = new Intent(context, DeviceTrustSuccessActivity.class);
        intent.putExtra(loginInfoKey, loginInfo);
        context.startActivity(intent);
    }

    /**
     * The renewal check wins over the login pattern, and finish runs in every branch.
     */
    Runnable redirectTask = new Runnable() {
        @Override
        public void run() {
            if (RenewalSsoidInstance.instance.getRenewing()) {
                RenewalSsoActivity.startWithResult(DeviceTrustSuccessActivity.this, loginInfo);
            } else if (1 == GlobalLoginPattern.getLoginPattern()) {
                JTLoginActivity.startOtherLoginSuccess(DeviceTrustSuccessActivity.this, loginInfo);
            } else if(2 == GlobalLoginPattern.getLoginPattern()){
                VerifyAccountAndPhoneActivity.startWithLoginResult(DeviceTrustSuccessActivity.this, loginInfo);
            }
            finish();
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_trust_success);
        loginInfo = getIntent().getStringExtra(loginInfoKey);
        findViewById(R.id.mBackBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.mActionBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancels the pending redirect first so the timer cannot open a second screen
                // after this one.
                handler.removeCallbacks(redirectTask);
                AcHelper.startLoginActivity(DeviceTrustSuccessActivity.this, loginInfo);
                finish();
            }
        });

        handler.postDelayed(redirectTask, 3000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the pending redirect so a closed screen, for example one left with the back
        // button, does not open another activity.
        handler.removeCallbacks(redirectTask);
        redirectTask = null;
    }

}
