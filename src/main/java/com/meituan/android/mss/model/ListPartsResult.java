/*
 * Maps the XML reply to a list-parts request for one multipart upload, reading each Part element
 * inline into parts. Every element is optional, and unknown elements are ignored.
 */
package com.meituan.android.mss.model;

import androidx.annotation.Keep;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import java.util.List;

@Root(name = "ListPartsResult", strict = false)
@Keep
public class ListPartsResult {

    @Element(name = "Bucket", required = false)
    public String bucket;

    @Element(name = "Key", required = false)
    public String key;

    @Element(name = "UploadId", required = false)
    public String uploadId;

    @Element(name = "IsTruncated", required = false)
    public boolean isTruncated;

    /**
     * This list is null, not empty, when the reply holds no Part elements.
     */
    @ElementList(inline = true, entry = "Part", required = false)
    public List<Part> parts;
}
