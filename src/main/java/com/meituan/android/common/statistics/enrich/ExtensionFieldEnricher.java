package com.meituan.android.common.statistics.enrich;

import android.content.Context;

import org.json.JSONObject;

/**
 * The extension fields of an event. No file of the app sets one, so it adds none.
 */
public final class ExtensionFieldEnricher extends DataEnricher {

    @Override
    protected final boolean isEnabled() {
        return enabled;
    }

    @Override
    protected final void appendFields(Context context, JSONObject originData, JSONObject enricherResult) {
    }

    public static ExtensionFieldEnricher getInstance() {
        return InstanceHolder.instance;
    }

    static final class InstanceHolder {
        static ExtensionFieldEnricher instance = new ExtensionFieldEnricher();
    }
}
