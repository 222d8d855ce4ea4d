// Stand-in for the web container's event bridge to the API portal: once registered, events the web
// pages publish would be forwarded to the portal's event center; there is no web engine here to publish any.
package com.meituan.android.msi.knb.event;

public final class KNBEventAdapter {
    private static final KNBEventAdapter INSTANCE = new KNBEventAdapter();
    private volatile boolean registered;

    private KNBEventAdapter() {
    }

    public static KNBEventAdapter getInstance() {
        return INSTANCE;
    }

    public void register() {
        registered = true;
    }

    public boolean isRegistered() {
        return registered;
    }
}
