/*
 * Hosts the merchant sign-up fragment in the common container layout, with a translated title, an
 * empty subtitle and the login option shown. On first creation it adds a new fragment. After
 * recreation, it reuses the restored fragment and applies those settings to it again.
 */
package com.meituan.epassport.base.signup;

import android.os.Bundle;
import android.view.Window;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.meituan.epassport.base.R;
import com.meituan.epassport.base.utils.EpassportTextUtils;

public class EPassportSignUpActivity extends AppCompatActivity{

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because window features cannot be requested once content
        // has been set.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.epassport_activity_common_layout);
        EPassportSignUpFragment fragment = EPassportSignUpFragment.newInstance(
                EpassportTextUtils.translate("ep_sdk_merchant_registration_process", "商家注册"),
                "", true);
        // Only a saved state can hold a restored fragment; a fresh start yields null and goes to
        // the replace branch.
        Fragment restored = savedInstanceState == null ? null
                : getSupportFragmentManager().findFragmentById(R.id.container);
        if (restored instanceof EPassportSignUpFragment) {
            // A restored fragment keeps the user's input, but title, subtitle and showLogin are
            // not saved with it, so they are set again.
            EPassportSignUpFragment restoredFragment = (EPassportSignUpFragment) restored;
            restoredFragment.setTitle(EpassportTextUtils.translate("ep_sdk_merchant_registration_process", "商家注册"));
            restoredFragment.setSubtitle("");
            restoredFragment.setShowLogin(true);
        } else {
            getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
        }
    }
}
