// Stand-in for the module-config SDK's page config: its key, its groups of modules and its extra (frame).
package com.dianping.eunomia.model.models;

import com.dianping.model.ModulesExtra;

public class ModuleConfig {
    public String key;
    public Group[] groups;
    public ModulesExtra extra;
}
