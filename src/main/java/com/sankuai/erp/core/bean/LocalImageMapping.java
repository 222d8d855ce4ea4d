/*
 * There are no setters, so the two-argument constructor fixes both fields. The no-argument
 * constructor leaves both null, and toString then prints them as 'null'.
 */
package com.sankuai.erp.core.bean;

/**
 * 小票图片id到本地图片地址的映射
 */
public class LocalImageMapping {
    private String mappingId;
    private String url;

    public LocalImageMapping() {
    }

    public LocalImageMapping(String mappingId, String url) {
        this.mappingId = mappingId;
        this.url = url;
    }

    public String getMappingId() {
        return mappingId;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public String toString() {
        return "LocalImageMapping{mappingId='" + mappingId + "', url='" + url + "'}";
    }
}
