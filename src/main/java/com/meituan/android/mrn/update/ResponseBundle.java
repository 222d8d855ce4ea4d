package com.meituan.android.mrn.update;

import java.util.List;

/**
 * One bundle in the update server's answer: its update id, name, version and tags (';'-separated as
 * sent, tagList once parsed), where its archive lies (url), the md5 of the unpacked bundle file and
 * of the archive (zipMd5), a patch against the installed version (diff, when the server sends one)
 * and the bundles it depends on (meta, of the same shape).
 */
public class ResponseBundle {
    public String id;
    public String name;
    public String version;
    public String tags;
    public transient List<String> tagList;
    public String url;
    public String md5;
    public String zipMd5;
    public String diff;
    public List<ResponseBundle> meta;
}
