package com.meituan.android.mrn.update;

import java.util.List;

/**
 * One bundle in the update server's answer: its name, version and tags (';'-separated as sent,
 * tagList once parsed).
 */
public class ResponseBundle {
    public String name;
    public String version;
    public String tags;
    public transient List<String> tagList;
}
