/*
 * An activity with no other code that, right after the platform onCreate, passes itself to
 * handleUIDebugActivityOnCreate on the debug provider obtained from MtNaviManager.
 */
package com.meituan.sankuai.navisdk_ui.utils.debugger;

import android.app.Activity;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.meituan.sankuai.navisdk.shadow.MtNaviManager;

public class UIDebugActivity extends Activity {
    private static final String TAG = "UIDebugActivity";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MtNaviManager.getInstance().getDebugProvider().handleUIDebugActivityOnCreate(this);
    }
}
