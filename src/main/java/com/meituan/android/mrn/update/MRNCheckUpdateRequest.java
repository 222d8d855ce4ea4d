package com.meituan.android.mrn.update;

import java.util.List;

/**
 * Body of the check-update call: the app, the platform and the local bundles' update records.
 */
public class MRNCheckUpdateRequest {
    public String platform = "Android";
    public String app;
    public List<RequestBundleInfo> bundles;

    public MRNCheckUpdateRequest(String app, List<RequestBundleInfo> bundles) {
        this.app = app;
        this.bundles = bundles;
    }
}
