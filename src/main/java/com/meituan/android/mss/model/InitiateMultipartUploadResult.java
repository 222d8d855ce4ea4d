/*
 * Data holder that the XML converter fills from the root element of a response that starts a
 * multipart upload, reading only its Bucket, Key and UploadId elements.
 */
package com.meituan.android.mss.model;

import androidx.annotation.Keep;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "InitiateMultipartUploadResult", strict = false)
@Keep
public class InitiateMultipartUploadResult {
    /**
     * Has no element mapping, so parsing leaves it at 0.
     */
    public long contentLength;

    @Element(name = "Bucket")
    public String bucket;
    @Element(name = "Key")
    public String key;
    @Element(name = "UploadId")
    public String uploadId;
}
