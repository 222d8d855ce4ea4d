// Stand-in for the MRN map component's marker callout child view: keeps the configuration JS sets on it
// (the native map renderer is a stand-in, so nothing is drawn on the map).
package com.meituan.android.mrn.component.map.view.childview;

import android.content.Context;
import android.widget.FrameLayout;

import com.facebook.react.bridge.ReadableMap;

public class MRNMapCalloutView extends FrameLayout {

    private ReadableMap config;

    public MRNMapCalloutView(Context context) {
        super(context);
    }

    public void setConfig(ReadableMap config) {
        this.config = config;
    }

    public ReadableMap getConfig() {
        return config;
    }
}
