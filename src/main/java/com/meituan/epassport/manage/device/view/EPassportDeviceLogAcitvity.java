/*
 * Hosts the login-log fragment in a title-less activity that uses the shared container layout.
 */
package com.meituan.epassport.manage.device.view;

import android.os.Bundle;
import android.view.Window;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.meituan.epassport.manage.R;

public class EPassportDeviceLogAcitvity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, or the framework throws.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.epassport_activity_common_layout);
        // commitNow adds the fragment at once; allowing state loss avoids an exception if state
        // was already saved.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, EPassportDeviceLogFragment
                        .newInstance())
                .commitNowAllowingStateLoss();
    }
}
