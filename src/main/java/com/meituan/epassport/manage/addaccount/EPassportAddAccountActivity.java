/*
 * Hosts the add-account screen: it hides the title bar, inflates a shared container layout, then
 * puts a new EPassportAddAccountFragment into R.id.container.
 */
package com.meituan.epassport.manage.addaccount;

import android.os.Bundle;
import android.view.Window;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.meituan.epassport.manage.R;

public class EPassportAddAccountActivity extends AppCompatActivity {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature must be requested before setContentView, otherwise the request
        // throws.
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.epassport_activity_common_layout);
        getSupportFragmentManager().beginTransaction()
                .add(R.id.container, EPassportAddAccountFragment.newInstance())
                .commitAllowingStateLoss();
    }
}
