/*
 * Debug hooks: reading StartNaviParams from an Intent, setting up a debug Activity, and showing a
 * debug dialog or floating view.
 */
package com.meituan.sankuai.navisdk.shadow.api;

import android.app.Activity;
import android.content.Intent;

import androidx.annotation.Keep;

@Keep
public interface IDebugProvider {
    String TAG = "IDebugProvider";

    ApiClass.StartNaviParams checkNaviParamsForAPI(Intent intent);

    void handleUIDebugActivityOnCreate(Activity activity);

    void showDebugDialog(Activity activity);

    void showFloatDebugView();

}
