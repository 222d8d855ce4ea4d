/*
 * Holds a file's record on the server. It is filled from an upload answer's JSON by parse or field
 * by field through the setters, and the upload tasks read it back as the transfer's result.
 */
package com.sankuai.xm.file.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A file as the file server knows it: its id, url, name, size and md5; an upload's answer gives it as
 * {@code {"id","url","name","size","md5"}}.
 */
public class FileInfoBean {
    private String id;
    private String url;
    private String name;
    private long size;
    private String md5;
    /**
     * Not in the server's JSON, so parse leaves it as it was. Upload tasks set it so the result
     * keeps the task's file type.
     */
    private int fileType;

    /**
     * A text that is not a JSON object throws JSONException. A missing key gives "" for the
     * strings and 0 for size.
     */
    public void parse(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        id = object.optString("id");
        url = object.optString("url");
        name = object.optString("name");
        size = object.optLong("size");
        md5 = object.optString("md5");
    }

    public String getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public int getFileType() {
        return fileType;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }
}
