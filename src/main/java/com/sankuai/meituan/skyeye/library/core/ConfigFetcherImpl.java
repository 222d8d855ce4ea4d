/*
 * Fetches the monitoring rule configuration from Horn by product name. The first fetchConfig
 * registers a callback for updates, and every call also asks Horn's cache. The callback forwards
 * non-empty config to the listener and stores it. fetchConfig returns whatever cachedConfig holds
 * at that moment, which may be the earlier value if Horn answers later.
 */
package com.sankuai.meituan.skyeye.library.core;

import android.text.TextUtils;

import com.meituan.android.common.horn.Horn;
import com.meituan.android.common.horn.HornCallback;

class ConfigFetcherImpl implements IConfigFetcher
{
    /**
     * Set before registering, so later calls only read the cache.
     */
    private volatile boolean registered = false;

    private volatile String cachedConfig = "";

    private OnChangeListener listener;
    public interface OnChangeListener {
        void onConfigChanged(String newConfig);
    }

    public ConfigFetcherImpl(OnChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public String fetchConfig() {

        HornCallback hornCallback = new HornCallback() {
            @Override
            public void onChanged(boolean b, String s) {
                try {
                    if (SkyeyeCenter.debug)
                        System.out.println("Bussiness-Monitor:LoadHornConfig:[Finished]:" + s);

                    if (!TextUtils.isEmpty(s) && listener != null)
                        listener.onConfigChanged(s);

                    // cachedConfig takes the new value even when it is empty, but the listener
                    // only hears non-empty values.
                    cachedConfig = s;
                } catch (Throwable e) {
                }
            }
        };

        if (!registered) {
            registered = true;

            if (SkyeyeCenter.debug)
                System.out.println("Bussiness-Monitor:LoadHornConfig:[Start]");

            Horn.register(SkyeyeCenter.getProductName(), hornCallback);
        }

        Horn.accessCache(SkyeyeCenter.getProductName(), hornCallback);
        return cachedConfig;
    }
}
