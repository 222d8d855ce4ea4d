package com.meituan.android.downloadmanager.model;

/**
 * One download: the url, the file name or path to save to, and the picture and extras shown
 * with it.
 */
public class Request {

    private final String url;
    private String name;
    private String picUrl;
    private String extras;

    public Request(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPicUrl() {
        return picUrl;
    }

    public void setPicUrl(String picUrl) {
        this.picUrl = picUrl;
    }

    public String getExtras() {
        return extras;
    }

    public void setExtras(String extras) {
        this.extras = extras;
    }
}
