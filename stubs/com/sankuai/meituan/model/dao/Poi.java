// Stand-in for the poi database entity of the platform's data layer: the fields the detail intents read, and its red-paper type.
package com.sankuai.meituan.model.dao;

import java.io.Serializable;

public class Poi implements Serializable {

    private Long id;
    private String name;
    private String showType;
    private String channel;
    private String detailUrl;
    private String ctPoi;
    private Long cateId;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getShowType() {
        return showType;
    }

    public void setShowType(String showType) {
        this.showType = showType;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getDetailUrl() {
        return detailUrl;
    }

    public void setDetailUrl(String detailUrl) {
        this.detailUrl = detailUrl;
    }

    public String getCtPoi() {
        return ctPoi;
    }

    public void setCtPoi(String ctPoi) {
        this.ctPoi = ctPoi;
    }

    public Long getCateId() {
        return cateId;
    }

    public void setCateId(Long cateId) {
        this.cateId = cateId;
    }

    public static class RedPaper implements Serializable {
    }
}
