package com.dianping.eunomia;

/**
 * One module of a page template from the module config: its key, and the url and type of the
 * module it loads.
 */
public class ModuleConfigItem {

    public String key;
    public String url;
    public int type;
}
