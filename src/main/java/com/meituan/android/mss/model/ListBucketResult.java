/*
 * Maps the XML reply to a bucket listing: the bucket name, the prefix and marker used, the page
 * size, the truncation flag, and one Contents entry per object. Every element is optional, and
 * unknown elements are ignored.
 */
package com.meituan.android.mss.model;

import androidx.annotation.Keep;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

import java.util.List;

@Root(name = "ListBucketResult", strict = false)
@Keep
public class ListBucketResult {

    @Element(name = "Name", required = false)
    public String name;

    @Element(name = "Prefix", required = false)
    public String prefix;

    @Element(name = "Marker", required = false)
    public String marker;

    /**
     * An absent MaxKeys or IsTruncated keeps the Java default, 0 or false.
     */
    @Element(name = "MaxKeys", required = false)
    public long maxKeys;

    @Element(name = "IsTruncated", required = false)
    public boolean isTruncated;

    /**
     * Contents entries sit directly under the root without a wrapper element, which is why inline
     * is set. With no entries the list stays null.
     */
    @ElementList(inline = true, entry = "Contents", required = false)
    public List<Contents> contents;

    @Root(name = "Contents", strict = false)
    @Keep
    public static class Contents {
        @Element(name = "Key", required = false)
        public String key;

        @Element(name = "LastModified", required = false)
        public String lastModified;

        @Element(name = "ETag", required = false)
        public String eTag;

        @Element(name = "Size", required = false)
        public long size;
    }
}
