/*
 * Registers a web view manager named MRNTitansWebView that logs each creation and returns a new
 * MRNTitansWebViewWrapper bound to the given context.
 */
package com.meituan.android.mrn.component.mrnwebview;

import androidx.annotation.NonNull;

import com.facebook.common.logging.FLog;
import com.facebook.react.uimanager.ThemedReactContext;

public class MRNNewTitansWebViewManager extends MRNTitansWebViewManager {

    @Override
    @NonNull
    protected MRNTitansWebViewWrapper createViewInstance(@NonNull ThemedReactContext reactContext) {
        // Logs at info level on every view creation.
        FLog.i("MRNTitansWebViewWrapper", "createViewInstance MRNTitansWebView");
        return new MRNTitansWebViewWrapper(reactContext);
    }

    @Override
    public String getName() {
        return "MRNTitansWebView";
    }
}
