package com.meituan.epassport.base.signup;

import android.os.Bundle;
import android.view.Window;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.meituan.epassport.base.R;
import com.meituan.epassport.base.utils.EpassportTextUtils;

public class EPassportSignUpActivity extends AppCompatActivity{

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This must run before setContentView, because window features cannot be requested once
        // content is set.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.epassport_activity_common_layout);
        EPassportSignUpFragment fragment = EPassportSignUpFragment.newInstance(
                EpassportTextUtils.translate("ep_sdk_merchant_registration_process", "商家注册"),
                "", true);
        // The fragment goes into R.id.container, which the common layout must provide.
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }
}
