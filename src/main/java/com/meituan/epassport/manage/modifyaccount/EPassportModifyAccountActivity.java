/*
 * Hosts the modify-account screen. It drops the window title and sets the shared container layout.
 * Only on a fresh start does it put a new EPassportModifyAccountFragment into R.id.container, so
 * after recreation the restored fragment is kept rather than added again.
 */
package com.meituan.epassport.manage.modifyaccount;

import android.os.Bundle;
import android.view.Window;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.meituan.epassport.manage.R;

public class EPassportModifyAccountActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.epassport_activity_common_layout);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.container, EPassportModifyAccountFragment.newInstance()).commitNowAllowingStateLoss();
        }
    }

}
