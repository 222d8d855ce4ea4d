/*
 * Hosts the login-or-sign-up fragment in a window without a title bar. On first creation it puts a
 * new fragment into R.id.container; on recreation the fragment manager restores the old one
 * instead. Activity results go to the fragment tagged "sso" when one is present.
 */
package com.meituan.epassport.base.loginandsignup;

import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.meituan.android.privacy.aop.ActivityResultAOP;
import com.meituan.epassport.base.R;

public class EPassportLoginOrSignUpActivity extends AppCompatActivity {

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        {
            // The enter and exit calls bracket all result handling, including the forwarding
            // below.
            ActivityResultAOP.onActivityResultEnter();
            super.onActivityResult(requestCode, resultCode, data);
            // Only a fragment with the "sso" tag gets the result; when none exists the result
            // stops at the activity.
            if (getSupportFragmentManager().findFragmentByTag("sso")!= null) {
                getSupportFragmentManager().findFragmentByTag("sso").onActivityResult(requestCode,resultCode,data);
            }
            ActivityResultAOP.onActivityResultExit();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature must be requested before setContentView; requesting it after content
        // is added throws.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.epassport_activity_common_layout);
        // Skipping this on recreation stops a second fragment from replacing the restored one.
        if (savedInstanceState == null) {
            EPassportLoginOrSignUpFragment signUpFragment = EPassportLoginOrSignUpFragment.newInstance();
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, signUpFragment)
                    .commitNowAllowingStateLoss();
        }
    }
}
