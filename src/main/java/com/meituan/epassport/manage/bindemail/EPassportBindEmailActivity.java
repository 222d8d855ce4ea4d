/*
 * Hosts one bind-email screen, choosing the rebind fragment when the intent flag
 * "current_account_already_binded" is true and the first-time bind fragment otherwise, with false
 * as the default.
 */
package com.meituan.epassport.manage.bindemail;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.meituan.epassport.base.BaseFragment;
import com.meituan.epassport.manage.R;

public class EPassportBindEmailActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BaseFragment fragment = getIntent().getBooleanExtra("current_account_already_binded", false)
                ? EPassportReBindEmailFragment.newInstance()
                : EPassportBindEmailFragment.newInstance();
        // Window features have to be requested before setContentView, so this call comes first.
        supportRequestWindowFeature(1);
        setContentView(R.layout.epassport_activity_common_layout);
        // On recreation the fragment manager restores the existing fragment, so the fragment is
        // only added on a fresh start.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, fragment)
                    .commitNowAllowingStateLoss();
        }
    }
}
