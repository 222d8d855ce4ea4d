/*
 * Applies the theme resource configured on the SsoLoginAgent builder, when one is set and is not
 * -1, before the activity's own creation so that views inflated afterwards use it.
 */
package com.meituan.ssologin.view.activity;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.meituan.ssologin.SsoLoginAgent;

public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        if (SsoLoginAgent.getInstance().getBuilder() != null && SsoLoginAgent.getInstance().getBuilder().getThemeResId() != -1) {
            setTheme(SsoLoginAgent.getInstance().getBuilder().getThemeResId());
        }
        super.onCreate(savedInstanceState);
    }
}
