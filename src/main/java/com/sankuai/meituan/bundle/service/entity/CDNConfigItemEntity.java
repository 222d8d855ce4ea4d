/*
 * Gson-mapped CDN entry that pairs a URL string with its version string.
 */
package com.sankuai.meituan.bundle.service.entity;

import com.google.gson.annotations.Expose;

public class CDNConfigItemEntity {

    @Expose
    public String url;

    @Expose
    public String version;

}
