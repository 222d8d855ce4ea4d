/*
 * Holds one offline report entry, a named unit and its full URL; Gson fills both fields and the
 * annotations mark them required, with the URL beginning with http.
 */
package com.sankuai.titans.config;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.sankuai.asl.annotation.constrains.Pattern;
import com.sankuai.asl.annotation.constrains.Required;

public class OfflineReport {

    @Expose
    @SerializedName("name")
    @Required(message = "单元名称 必填")
    public String name;
    @Expose
    @SerializedName("url")
    @Required(message = "完整 URL 必填")
    @Pattern(regexp = "^http", message = "需要以 http/https 开头")
    public String url;
}
