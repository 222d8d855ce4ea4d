// Stand-in for the device-fingerprint SDK's config: the MIME text of a content type.
package com.meituan.android.common.dfingerprint;

import com.meituan.android.common.dfingerprint.network.ContentType;

public final class DFPConfigs {
    private DFPConfigs() {
    }

    public static String getContentType(ContentType type) {
        switch (type) {
            case application_json:
                return "application/json";
            case application_octet_stream:
                return "application/octet-stream";
            default:
                return "text/plain";
        }
    }
}
