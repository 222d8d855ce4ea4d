/*
 * Hosts the device-management fragment in a title-less activity that uses the same shared
 * container layout as the log screen.
 */
package com.meituan.epassport.manage.device.view;

import android.os.Bundle;
import android.view.Window;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.meituan.epassport.manage.R;

/**
 * 设备管理
 */
public class EPassportDeviceManageAcitvity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.epassport_activity_common_layout);
        // The fragment is created and committed synchronously, allowing state loss so a saved
        // state does not cause an exception.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, EPassportDeviceManageFragment
                        .newInstance())
                .commitNowAllowingStateLoss();
    }
}
