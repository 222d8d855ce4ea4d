package com.meituan.android.mss.model;

/**
 * Result of an S3Plus upload: the URL the upload went to and the tunnel's extra info, if any.
 */
public class S3UploadResult {

    public String url;

    public String extra;

    public String eTag;
}
