/*
 * Hosts EPassportLoginFragment in a title-less container and slides the container up while the
 * soft keyboard is shown. Intent extras decide whether the fragment is built from hide_close, the
 * hook, the theme's remember-password setting and the third-party init state, or with defaults.
 * Activity results go to a fragment tagged "sso" when one exists and to the login fragment
 * otherwise. Back presses are offered to the hook plugin first.
 */
package com.meituan.epassport.base.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.meituan.android.privacy.aop.ActivityResultAOP;
import com.meituan.epassport.base.R;
import com.meituan.epassport.base.plugins.EPassportSdkPlugins;
import com.meituan.epassport.base.theme.BizThemeManager;
import com.meituan.epassport.base.thirdparty.ThirdPartyHelper;
import com.meituan.epassport.base.utils.KeyboardStatusDetector;

public class EPassportLoginActivity extends AppCompatActivity implements KeyboardStatusDetector.KeyboardVisibilityListener {

    EPassportLoginFragment loginFragment;

    private View container;

    /**
     * Pixel size of dp_70, the distance the container moves up when the keyboard shows.
     */
    private int animationOffset;

    private String hook;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The Enter and Exit calls bracket the whole result handler.
        ActivityResultAOP.onActivityResultEnter();
        super.onActivityResult(requestCode, resultCode, data);
        // The sso fragment takes priority, and only one fragment receives each result.
        if (getSupportFragmentManager().findFragmentByTag("sso") != null) {
            getSupportFragmentManager().findFragmentByTag("sso").onActivityResult(requestCode, resultCode, data);
        } else if (loginFragment != null) {
            loginFragment.onActivityResult(requestCode, resultCode, data);
        }
        ActivityResultAOP.onActivityResultExit();
    }

    @Override
    public void onBackPressed() {
        // When the hook returns true, it has handled the back press and the default handling is
        // skipped.
        if (EPassportSdkPlugins.getLoginHook(hook).onBackPressed(this)) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be called before setContentView for the window feature to take effect.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.epassport_activity_common_layout);

        container = findViewById(R.id.container);
        animationOffset = getResources().getDimensionPixelSize(R.dimen.dp_70);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            boolean hideClose = bundle.getBoolean("hide_close");
            hook = bundle.getString("epassport_hook");
            // The first option is always passed as false here.
            loginFragment = EPassportLoginFragment.newInstanceWithOptions(
                    false, BizThemeManager.theme.isRememberPassword(), ThirdPartyHelper.isInitialized(), hideClose, hook);
        } else {
            loginFragment = EPassportLoginFragment.newInstanceWithDefaults();
        }
        // The commit runs synchronously, so the fragment is attached before onCreate returns, and
        // state loss is allowed rather than throwing.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, loginFragment)
                .commitNowAllowingStateLoss();

        KeyboardStatusDetector keyboardStatusDetector = new KeyboardStatusDetector();
        keyboardStatusDetector.attach(this);

        // 注册监听
        keyboardStatusDetector.setVisibilityListener(this);

    }


    @Override
    public void onVisibilityChanged(boolean visible) {
        // Keyboard shown moves the container up by animationOffset over 100 ms; keyboard hidden
        // moves it back to 0.
        container.animate().translationY(visible ? -animationOffset : 0).setDuration(100);
    }

}
