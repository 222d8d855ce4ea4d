/*
 * Holds one app's hot-switch settings: an app name plus a list of project entries, each carrying
 * its own engine list, stored and returned as given.
 */
package com.sankuai.meituan.mtlive.core.bean;

import java.util.List;

public class HotSwitchHornAppInfo {

    private String appName;
    private List<HotSwitchHornProjectInfo> projects;

    public String getAppName() {
        return appName;
    }

    public List<HotSwitchHornProjectInfo> getProjects() {
        return projects;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setProjects(List<HotSwitchHornProjectInfo> projects) {
        this.projects = projects;
    }

}
