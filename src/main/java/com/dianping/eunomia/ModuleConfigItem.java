package com.dianping.eunomia;

import com.dianping.eunomia.model.models.ExtraProp;

/**
 * One module of a page template from the module config: its key, and the url and type of the
 * module it loads.
 */
public class ModuleConfigItem {

    public String key;
    public String url;
    public int type;
    public int pri;
    public ExtraProp[] data;
}
