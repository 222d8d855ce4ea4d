/*
 * Holds one project entry of the hot-switch settings: a project name and its list of engine
 * entries, kept and returned as given with no validation.
 */
package com.sankuai.meituan.mtlive.core.bean;

import java.util.List;

public class HotSwitchHornProjectInfo {

    private List<HotSwitchHornEngineInfo> engines;
    private String projectName;

    public List<HotSwitchHornEngineInfo> getEngines() {
        return engines;
    }

    public String getProjectName() {
        return projectName;
    }

    public void setEngines(List<HotSwitchHornEngineInfo> engines) {
        this.engines = engines;
    }

    public void setProjectName(String projectName) {
        this.projectName = projectName;
    }

}
