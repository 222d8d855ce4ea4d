// Stand-in for the module-config SDK's module entry in a group: its key and priority.
package com.dianping.eunomia.model.models;

public class ModuleItem {
    public String key;
    public Integer pri;
}
