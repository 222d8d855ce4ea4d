package com.meituan.android.mss.model;

import androidx.annotation.Keep;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * One uploaded part of a multipart upload, as sent in CompleteMultipartUpload and returned by
 * ListParts.
 */
@Root(name = "Part", strict = false)
@Keep
public class Part {

    @Element(name = "PartNumber")
    public long PartNumber;

    @Element(name = "ETag", required = false)
    public String ETag;

    @Element(name = "Size", required = false)
    public long Size;

    @Element(name = "LastModified", required = false)
    public String LastModified;
}
