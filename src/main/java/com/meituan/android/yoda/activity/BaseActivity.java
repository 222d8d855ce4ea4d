package com.meituan.android.yoda.activity;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

/**
 * The verification SDK's activity base: it reads the verification's request code from its intent,
 * and each activity says what its title bar shows.
 */
public abstract class BaseActivity extends AppCompatActivity {
    protected String requestCode;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestCode = getIntent().getStringExtra("request_code");
    }

    public abstract void setVisibility(int visibility);

    public abstract void setTitle(String title);

    public abstract void setNavigationIcon(int resId);

    public abstract void onTitleBarHidden();
}
