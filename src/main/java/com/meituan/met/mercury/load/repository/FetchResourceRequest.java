/*
 * Adds one resource name to a base load request; RemoteResourceLoader checks that name with the
 * delivery service, then downloads the listed version unless the device already has it.
 */
package com.meituan.met.mercury.load.repository;

import com.meituan.met.mercury.load.core.DDDEventListener;
import com.meituan.met.mercury.load.core.DDLoadParams;
import com.meituan.met.mercury.load.core.DDLoadStrategy;
import com.meituan.met.mercury.load.core.MultiLoadCallback;

/**
 * A request for the newest version of one resource from the delivery service.
 */
public class FetchResourceRequest extends BaseLoadRequest {
    /**
     * Compared with equals against each listed bundle's name, so it must be non-null.
     */
    public final String resourceName;

    public FetchResourceRequest(String reason, DDLoadStrategy strategy, DDLoadParams loadParams,
                                MultiLoadCallback listener, String resourceName, DDDEventListener eventListener) {
        super(reason, strategy, loadParams, listener, eventListener);
        this.resourceName = resourceName;
    }

    @Override
    public String toString() {
        // Shows only the resource name; RemoteResourceLoader puts this text into its Wi-Fi failure
        // message.
        return "FetchResourceRequest{resourceName=" + resourceName + '}';
    }
}
