package com.meituan.android.yoda.bean;

/**
 * Where the face pages upload their images: the storage's form upload (its url, the key's folder
 * and the signed policy), as the prompt's "s3" gives it.
 */
public class S3Parameter {
    public String url;
    public String dir;
    public String accessid;
    public String policy;
    public String signature;
}
