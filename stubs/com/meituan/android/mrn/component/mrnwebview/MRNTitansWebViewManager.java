// Stand-in for the Titans (KNB) WebView engine's React view manager: creates the plain web view
// stand-in under the JS name "MRNTitansWebView".
package com.meituan.android.mrn.component.mrnwebview;

import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;

public class MRNTitansWebViewManager extends SimpleViewManager<MRNTitansWebViewWrapper> {

    @Override
    public String getName() {
        return "MRNTitansWebView";
    }

    @Override
    protected MRNTitansWebViewWrapper createViewInstance(ThemedReactContext reactContext) {
        return new MRNTitansWebViewWrapper(reactContext);
    }
}
