/*
 * Runs an invisible activity that starts an authentication flow from its launch extras and passes
 * the result back to its caller. onCreate builds a transparent layout, packs the org, app, type
 * and bizSeq extras into WParams and hands them to WAuthService. A new intent is returned with
 * RESULT_OK; otherwise any resume after the first closes the activity.
 */
package com.meituan.android.yoda.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import cn.wh.auth.WAuthService;
import cn.wh.auth.bean.WParams;

import com.meituan.android.yoda.monitor.log.LogTracker;

public class AuthActivity extends BaseActivity {

    private String logTag = "AuthActivity";


    // the first resume is let through; any later resume finishes the activity
    private boolean isFirstResume = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LinearLayout linearLayout = new LinearLayout(this);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setBackgroundResource(android.R.color.transparent);
        this.setContentView(linearLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        WindowManager.LayoutParams localLayoutParams = getWindow().getAttributes();
        // Alpha 0 makes the whole window fully transparent, so nothing of this activity is
        // visible.
        localLayoutParams.alpha = 0;
        getWindow().setAttributes(localLayoutParams);


        LogTracker.c(logTag, "onCreate, requestCode: " + requestCode, true);

        Intent intent = getIntent();
        String orgId = intent.getStringExtra("orgId");
        String appId = intent.getStringExtra("appId");
        // When the "type" extra is missing, type defaults to 0.
        int type = intent.getIntExtra("type", 0);
        String bizSeq = intent.getStringExtra("bizSeq");

        LogTracker.c("AuthActivity", "onCreate, bizSeq: " + bizSeq, true);

        WParams params = new WParams(orgId, appId, bizSeq, type);

        WAuthService whAuthService = new WAuthService(this, params);

        whAuthService.getAuthFromIntent();

    }


    @Override
    protected void onNewIntent(Intent newIntent) {
        super.onNewIntent(newIntent);
        if (null != newIntent) {
            LogTracker.c(logTag, ("onNewIntent, Intent: " + newIntent.toString()), true);
            // The new intent becomes the result data with RESULT_OK. A null intent is ignored and
            // the activity stays open.
            setResult(RESULT_OK, newIntent);
            finish();
        }

    }


    @Override
    protected void onResume() {

        super.onResume();

        // This skips the resume that follows onCreate. Any later resume finishes the activity, and
        // no result is set unless onNewIntent set one earlier.
        if (isFirstResume) {
            isFirstResume = false;

        } else {
            this.finish();
        }

    }

    /**
     * This empty override drops visibility changes from the base class.
     */
    @Override
    public void setVisibility(int visibility) {

    }

    @Override
    public void setTitle(String title) {
        //do nothing
    }

    @Override
    public void setNavigationIcon(int resId) {
        //do nothing
    }

    @Override
    public void onTitleBarHidden() {
        //do nothing
    }
}
