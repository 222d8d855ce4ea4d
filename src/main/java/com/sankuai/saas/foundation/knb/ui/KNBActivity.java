/*
 * Hosts a single PickSelectKNBFragment that shows a web page, passing it the launch intent's
 * extras as arguments. Results, permission replies and back presses are forwarded to that
 * fragment, and finish destroys its web component before the activity closes. The url extra
 * doubles as the activity's id and as its only readable property. Every forward checks for a null
 * fragment, because no fragment is created when the intent has no extras.
 */
package com.sankuai.saas.foundation.knb.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.meituan.android.privacy.aop.ActivityResultAOP;
import com.sankuai.saas.common.util.android.IntentUtils;
import com.sankuai.saas.foundation.R;
import com.sankuai.saas.foundation.appevent.model.IActivityProp;

public class KNBActivity extends AppCompatActivity implements IActivityProp {
    @Nullable
    private PickSelectKNBFragment knbFragment;

    @Override
    public void finish() {
        // The web component is torn down here, before super.finish, so the fragment's destroy runs
        // while the activity is still alive.
        if (this.knbFragment != null) {
            this.knbFragment.destroy();
        }

        super.finish();
    }

    @Override
    @Nullable
    public Object getProp(@NonNull String property) {
        // Only the url property is answered; any other name gives null.
        return TextUtils.equals("url", property) ? IntentUtils.getStringExtra(this.getIntent(),
                "url") : null;
    }

    @Override
    @Nullable
    public String activityId() {
        return IntentUtils.getStringExtra(this.getIntent(), "url");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The forwarding is bracketed by matching enter and exit calls, so exit runs after the
        // fragment has seen the result.
        ActivityResultAOP.onActivityResultEnter();
        super.onActivityResult(requestCode, resultCode, data);
        if (this.knbFragment != null) {
            this.knbFragment.onActivityResult(requestCode, resultCode, data);
        }

        ActivityResultAOP.onActivityResultExit();
    }

    @Override
    public void onBackPressed() {
        // Back goes to the web component only when it has a web view; otherwise the activity
        // handles back itself.
        if (this.knbFragment != null && this.knbFragment.knbWebCompat != null && this.knbFragment.knbWebCompat.getWebView() != null) {
            this.knbFragment.knbWebCompat.onBackPressed();
        } else {
            super.onBackPressed();
        }

    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.saas_foundation_knb_activity_container);
        ActionBar actionBar = this.getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        // No extras means no fragment, which leaves the container empty.
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            // The progress color is added to the same bundle before it becomes the fragment's
            // arguments.
            bundle.putString("progresscolor", "#0080e2");
            this.knbFragment = new PickSelectKNBFragment();
            this.knbFragment.setArguments(bundle);
            // commitAllowingStateLoss lets the transaction go through even if state has already
            // been saved.
            this.getSupportFragmentManager().beginTransaction().replace(R.id.content_layout, this.knbFragment)
                    .commitAllowingStateLoss();
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull
            int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission results are passed on after the activity's own handling.
        if (this.knbFragment != null) {
            this.knbFragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

    }
}
