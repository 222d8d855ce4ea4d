/*
 * Hosts the modify-password screen. It drops the window title, inflates a common layout and places
 * a new EPassportModifyPasswordFragment into its container.
 */
package com.meituan.epassport.manage.modifypassword;

import android.os.Bundle;
import android.view.Window;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.meituan.epassport.manage.R;

public class EPassportModifyPasswordActivity extends AppCompatActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.epassport_activity_common_layout);
        // Only on a first launch; after recreation the fragment manager restores the existing
        // fragment, and adding it again would put a second copy in the container.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container,
                            EPassportModifyPasswordFragment.newInstance())
                    .commitNowAllowingStateLoss();
        }
    }
}
