package com.soldedor.ad.resource.model;

/**
 * A loaded Picasso template: its type, the package version it came from (name), its file
 * (content) and the script text (data).
 */
public class MidasPicassoJSDataTempletModel {
    private String type;
    private String name;
    private String content;
    private String data;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
