/*
 * Carries one load request's reason, strategy, parameters and listener to a resource loader. The
 * business is left unset when the request is made and is filled in by the loader that takes it,
 * before any work runs.
 */
package com.meituan.met.mercury.load.repository;

import com.meituan.met.mercury.load.core.DDDEventListener;
import com.meituan.met.mercury.load.core.DDLoadParams;
import com.meituan.met.mercury.load.core.DDLoadStrategy;
import com.meituan.met.mercury.load.core.MultiLoadCallback;

/**
 * One request to a business's resource loader: why it is made, how, its parameters and who is told
 * of its result.
 */
public class BaseLoadRequest {
    public final String reason;
    public final DDLoadStrategy strategy;
    public final DDLoadParams loadParams;
    public final MultiLoadCallback listener;
    private final DDDEventListener eventListener;
    /**
     * Not final: written by the loader's setBusiness call when the request is handed over, and
     * null until then.
     */
    private String business;

    public BaseLoadRequest(String reason) {
        // This form leaves strategy, parameters, listener and event listener null;
        // RemoteResourceLoader calls request.listener without a null check, so a request it
        // handles needs a listener.
        this(reason, null, null, null, null);
    }

    public BaseLoadRequest(String reason, DDLoadStrategy strategy, DDLoadParams loadParams,
                           MultiLoadCallback listener, DDDEventListener eventListener) {
        this.reason = reason;
        this.strategy = strategy;
        this.loadParams = loadParams;
        this.listener = listener;
        this.eventListener = eventListener;
    }

    public DDDEventListener getEventListener() {
        return eventListener;
    }

    public String getBusiness() {
        return business;
    }

    public void setBusiness(String business) {
        this.business = business;
    }
}
