package com.meituan.epassport.manage.bindphone;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.meituan.epassport.manage.R;

/**
 * Hosts the phone binding page. The intent's "inter_code", "phone_num" and
 * "current_account_already_binded" extras are read by the fragment.
 */
public class EPassportBindPhoneActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView.
        supportRequestWindowFeature(1);
        setContentView(R.layout.epassport_activity_common_layout);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, EPassportReBindPhoneFragment.newInstance())
                    .commitNowAllowingStateLoss();
        }
    }
}
