/*
 * Plain holder for a tab's title, an enabled flag and nested per-tab lists of module config items,
 * shield config infos, tab names and section names; only the title is set by the constructor, so
 * the lists start null.
 */
package com.dianping.shield.components.model;

import com.dianping.eunomia.ModuleConfigItem;
import com.dianping.shield.framework.ShieldConfigInfo;

import java.util.ArrayList;
import java.util.List;

public class TabConfigModel {

    public String title;
    public boolean enabled;
    public List<ArrayList<ModuleConfigItem>> moduleConfigItems;
    public ArrayList<ArrayList<ShieldConfigInfo>> shieldConfigInfos;
    public List<ArrayList<String>> tabNames;
    public List<ArrayList<String>> sectionNames;

    public TabConfigModel(String title) {
        this.title = title;
    }
}
