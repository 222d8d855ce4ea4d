/*
 * Plain value object that ConfigChooseManager.applyConfig fills from the config JSON and that is
 * read when choosing Shark for a URL. urlFilters is null when the JSON has no url_filters array,
 * and appId is 0 when appid is absent. Fields are replaced only through the setters.
 */
package com.sankuai.xm.network.net.config;

import java.util.List;

public class SharkConfig {
    private int appId;
    /**
     * 动态配置的url过滤器
     */
    private List<String> urlFilters;
    /**
     * 动态配置的是否启用Shark
     */
    private boolean sharkEnable;


    public int getAppId() {
        return appId;
    }

    public void setAppId(int appId) {
        this.appId = appId;
    }

    public List<String> getUrlFilters() {
        return urlFilters;
    }

    public void setUrlFilters(List<String> urlFilters) {
        this.urlFilters = urlFilters;
    }

    public boolean isSharkEnable() {
        return sharkEnable;
    }

    public void setSharkEnable(boolean sharkEnable) {
        this.sharkEnable = sharkEnable;
    }

    @Override
    public String toString() {
        return "SharkConfig{" +
                "mAppId=" + appId +
                ", mUrlFilters=" + urlFilters +
                ", mSharkEnable=" + sharkEnable +
                '}';
    }
}
