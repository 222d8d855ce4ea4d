// Stand-in for the module-config SDK's module group: one row of a page template.
package com.dianping.eunomia.model.models;

public class Group {
    public ModuleItem[] modules;
}
