/*
 * Wraps one BundleData for a download fetch. The load strategy is always LOCAL_DOWNLOAD whatever
 * the caller passes, and only the event listener is optional.
 */
package com.meituan.met.mercury.load.repository;

import com.meituan.met.mercury.load.bean.BundleData;
import com.meituan.met.mercury.load.core.DDDEventListener;
import com.meituan.met.mercury.load.core.DDLoadParams;
import com.meituan.met.mercury.load.core.DDLoadStrategy;
import com.meituan.met.mercury.load.core.MultiLoadCallback;

public class DownloadFetchRequest extends BaseLoadRequest {
    /**
     * Public and non-final, so the bundle can be replaced after construction.
     */
    public BundleData bundleData;

    public DownloadFetchRequest(String reason, BundleData bundleData, DDLoadParams loadParams,
                                MultiLoadCallback listener) {
        // Delegates with a null event listener.
        this(reason, bundleData, loadParams, listener, null);
    }

    public DownloadFetchRequest(String reason, BundleData bundleData, DDLoadParams loadParams,
                                MultiLoadCallback listener, DDDEventListener eventListener) {
        super(reason, DDLoadStrategy.LOCAL_DOWNLOAD, loadParams, listener, eventListener);
        this.bundleData = bundleData;
    }
}
