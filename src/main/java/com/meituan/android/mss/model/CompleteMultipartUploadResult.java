/*
 * Maps the XML reply to a completed multipart upload. strict = false ignores unknown elements, and
 * every field is optional, so an absent element leaves its field null.
 */
package com.meituan.android.mss.model;

import androidx.annotation.Keep;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "CompleteMultipartUploadResult", strict = false)
@Keep
public class CompleteMultipartUploadResult {

    @Element(name = "Location", required = false)
    public String location;

    @Element(name = "Bucket", required = false)
    public String bucket;

    @Element(name = "Key", required = false)
    public String key;

    @Element(name = "ETag", required = false)
    public String eTag;
}
