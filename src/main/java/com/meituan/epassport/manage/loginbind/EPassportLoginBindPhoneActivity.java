/*
 * Hosts the phone-binding fragment in a title-less activity and hands RESULT_OK back to the caller
 * whether the user binds, skips or presses back. The callback is attached before the fragment is
 * committed, so its handlers are in place before any event from the fragment.
 */
package com.meituan.epassport.manage.loginbind;

import android.os.Bundle;
import android.view.Window;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.meituan.epassport.base.utils.EpassportTextUtils;
import com.meituan.epassport.base.utils.StringUtils;
import com.meituan.epassport.base.utils.ToastUtil;
import com.meituan.epassport.manage.R;

public class EPassportLoginBindPhoneActivity extends AppCompatActivity {

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final EPassportLoginBindPhoneFragment fragment = EPassportLoginBindPhoneFragment.newInstance();

        // Both handlers set the result and finish here but return false, so the fragment's own
        // default handling for that event still runs after them.
        fragment.setCallback(new EPassportLoginBindPhoneCallback() {
            @Override
            boolean onSkip() {
                setResult(RESULT_OK);
                finish();
                return false;
            }

            @Override
            boolean onBindSuccess() {
                ToastUtil.showToastSafely(EPassportLoginBindPhoneActivity.this,
                        EpassportTextUtils.translate("ep_sdk_bind_success",StringUtils.getAppString(R.string.epassport_phone_bind_success)));
                setResult(RESULT_OK);
                finish();
                return false;
            }
        });

        // Window features have to be requested before setContentView, which is why this call comes
        // first.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.epassport_activity_common_layout);
        // commitNow runs the transaction synchronously, so the fragment is attached before
        // onCreate returns; the state-loss variant does not throw if state was already saved.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, fragment)
                .commitNowAllowingStateLoss();
    }
}
