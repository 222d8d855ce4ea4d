// Stand-in for the device-fingerprint SDK's content types.
package com.meituan.android.common.dfingerprint.network;

public enum ContentType {
    application_json,
    application_octet_stream,
    text_plain
}
