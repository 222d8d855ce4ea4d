/*
 * Dialog fragment with no screen work of its own: as soon as it is created it builds an SSO login
 * agent from the app key and id in ParamsManager and launches the login activity for a result.
 * When that activity returns RESULT_OK with request code 10000, the ssoid parsed from the
 * login_result JSON extra goes to the callback's onSuccess, or onCancel if parsing fails. The
 * fragment dismisses itself after every result.
 */
package com.meituan.epassport.base.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.meituan.android.privacy.aop.ActivityResultAOP;
import com.meituan.epassport.base.ParamsManager;
import com.meituan.epassport.base.SimpleDialogFragment;
import com.meituan.epassport.base.error.EpassportException;
import com.meituan.epassport.base.network.EPassportEnv;
import com.meituan.ssologin.HostType;
import com.meituan.ssologin.SsoLoginAgent;
import com.meituan.ssologin.config.GlobalLoginPattern;

import org.json.JSONException;
import org.json.JSONObject;

public class SSOFragment extends SimpleDialogFragment {

    private static final int REQUEST_CODE = 10000;

    private SsoLoginAgent loginAgent;

    private SSOLoginCallback callback;

    /**
     * The global login pattern is set before the agent is built; the host comes from the env port,
     * so port 4 gives PROD and any other port, such as 3, gives TEST.
     */
    private void initAgent() {
        GlobalLoginPattern.setLoginPattern(1);
        ISSOParams ssoParams = ParamsManager.INSTANCE.getSSOParams();
        // 环境值 4 为线上环境
        loginAgent = new SsoLoginAgent.Builder()
                .setShowRegister(false)
                .setClientId(ssoParams.getAppKey())
                .setAppName("fe.epassport")
                .setHostAppId2(ssoParams.getAppId())
                .setHostType(EPassportEnv.INSTANCE.getPort() != 4 ? HostType.TEST : HostType.PROD)
                .build(getContext());
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        ActivityResultAOP.onActivityResultEnter();
        // Any other result, including a cancelled login, skips the callback entirely; only the
        // dismiss below still runs.
        if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            boolean result = true;
            String ssoid = "";
            try {
                String json = data.getStringExtra("login_result");
                JSONObject jsonObject = new JSONObject(json);
                ssoid = jsonObject.getString("ssoid");
            } catch (JSONException e) {
                e.printStackTrace();
                // Malformed JSON or a missing ssoid key makes parsing throw, so the callback gets
                // onCancel instead of onSuccess.
                result = false;
            }

            if (callback != null) {
                if (result) {
                    callback.onSuccess(ssoid);
                } else {
                    callback.onCancel();
                }
            }
        }
        dismissAllowingStateLoss();
        ActivityResultAOP.onActivityResultExit();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The agent must exist before startLogin uses it, so these two calls must stay in this
        // order.
        initAgent();
        startLogin();
    }

    private void startLogin() {
        loginAgent.startLoginActivity(getActivity(), null, null, REQUEST_CODE);
    }

    @Override
    public void onDataLoaded(Object o) {

    }

    @Override
    public void showError(EpassportException throwable) {

    }

    @Override
    public int getLayoutId() {
        return 0;
    }

    public void setCallback(SSOLoginCallback callback) {
        this.callback = callback;
    }
}
