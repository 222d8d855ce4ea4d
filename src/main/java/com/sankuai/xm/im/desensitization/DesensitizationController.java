/*
 * Routes desensitization of a VCardInfo to a provider chosen by the query's short sub-type, kept
 * in one lazily created shared instance. Providers are registered and removed under the instance
 * lock; desensitize reads the map under that lock but runs the provider outside it.
 */
package com.sankuai.xm.im.desensitization;

import androidx.annotation.NonNull;

import com.sankuai.xm.base.callback.CallbackHelper;
import com.sankuai.xm.im.Callback;
import com.sankuai.xm.im.vcard.InfoQueryParams;
import com.sankuai.xm.im.vcard.entity.VCardInfo;

import java.util.HashMap;
import java.util.Map;

public class DesensitizationController {

    /**
     * Registering a type that is already present replaces its provider.
     */
    private Map<Short, VCardDesensitizationProvider> providers = new HashMap<>();

    public void desensitize(VCardInfo vcardInfo, @NonNull InfoQueryParams queryParams, Callback<VCardInfo> callback) {
        DesensitizationProvider provider = getProvider(queryParams.getSubType());
        // Without a provider or a card, the card passes through to onSuccess unchanged.
        if (provider == null || vcardInfo == null) {
            callback.onSuccess(vcardInfo);
            return;
        }
        try {
            provider.desensitize(vcardInfo, queryParams, callback);
        } catch (Throwable e) {
            CallbackHelper.onFailure(callback, -1, "custom provider desensitize failed: " + e.getMessage());
        }
    }

    public synchronized void registerProvider(short type, VCardDesensitizationProvider provider) {
        providers.put(type, provider);
    }

    public synchronized void unregisterProvider(short type) {
        providers.remove(type);
    }

    //单例
    private DesensitizationController() {
    }

    public static DesensitizationController getInstance() {
        return HOLD.instance;
    }

    private static class HOLD {
        private static DesensitizationController instance = new DesensitizationController();
    }

    private synchronized VCardDesensitizationProvider getProvider(short type) {
        return providers.get(type);
    }

}
