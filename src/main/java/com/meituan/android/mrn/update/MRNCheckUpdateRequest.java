package com.meituan.android.mrn.update;

import java.util.List;

/**
 * Body of the check-update call: the app, the platform and the local bundles' update records; the
 * debug kit's check also names the app's version and channel, the MRN and React Native versions and
 * the device's uuid.
 */
public class MRNCheckUpdateRequest {
    public String platform = "Android";
    public String app;
    public String appVersion;
    public String channel;
    public String mrnVersion;
    public String rnVersion;
    public String uuid;
    public List<RequestBundleInfo> bundles;

    public MRNCheckUpdateRequest(String platform, String app, String appVersion, String channel, String mrnVersion,
            String rnVersion, String uuid, List<RequestBundleInfo> bundles) {
        this(app, bundles);
        this.platform = platform;
        this.appVersion = appVersion;
        this.channel = channel;
        this.mrnVersion = mrnVersion;
        this.rnVersion = rnVersion;
        this.uuid = uuid;
    }

    public MRNCheckUpdateRequest(String app, List<RequestBundleInfo> bundles) {
        this.app = app;
        this.bundles = bundles;
    }
}
