/*
 * Adapts the UA generator to KNB's append-UA callback. The url given at construction is kept, and
 * each onAppendUA call creates a fresh UAGeneratorHandler and returns what it builds from that
 * url.
 */
package com.sankuai.saas.foundation.knb.internal;

import androidx.annotation.Nullable;

import com.sankuai.meituan.android.knb.listener.OnAppendUAListener;
import com.sankuai.saas.foundation.knb.module.handler.UAGeneratorHandler;

public class KNBAppendUAListener implements OnAppendUAListener {
    @Nullable
    private final String url;

    public KNBAppendUAListener(@Nullable String str) {
        this.url = str;
    }

    @Override // com.sankuai.meituan.android.knb.listener.OnAppendUAListener
    public String onAppendUA() {
        return new UAGeneratorHandler().generatorUA(this.url);
    }
}
