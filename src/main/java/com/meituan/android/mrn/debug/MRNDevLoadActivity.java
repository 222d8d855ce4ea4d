/*
 * Launches the MRN container on the debug loading page when its Uri lacks a full target. It fills
 * in the debug bundle's biz, entry and component before base-class creation runs.
 */
package com.meituan.android.mrn.debug;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.meituan.android.mrn.container.MRNBaseActivity;

/**
 * 启动时若 Uri 缺少 mrn_biz / mrn_entry / mrn_component，则补上调试加载页的参数
 */
public class MRNDevLoadActivity extends MRNBaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Runs before super.onCreate so the completed Uri is in place for base-class creation.
        ensureDebugIntentData();
        super.onCreate(savedInstanceState);
    }

    private void ensureDebugIntentData() {
        Intent intent = getIntent();
        Uri oldUri = intent.getData();

        if (oldUri != null) {
            String biz = oldUri.getQueryParameter("mrn_biz");
            String entry = oldUri.getQueryParameter("mrn_entry");
            String mrn_component = oldUri.getQueryParameter("mrn_component");
            // A Uri with all three keys is left untouched.
            if (biz != null && entry != null && mrn_component != null) {
                return;
            }
        }

        // If only some keys are present, all three are appended again. Uri.getQueryParameter
        // returns the first value, so existing keys keep their original values.
        Uri.Builder builder = oldUri == null
                ? Uri.parse("mrn_internal://mrn/mrn").buildUpon()
                : oldUri.buildUpon();

        builder.appendQueryParameter("mrn_biz", "mrn");
        builder.appendQueryParameter("mrn_entry", "mrn-debug");
        // Component mrndebug_load differs from the mrndebug used by
        // MRNDebugUtils.startDebugActivity.
        builder.appendQueryParameter("mrn_component", "mrndebug_load");

        getIntent().setData(builder.build());
    }

}
