// Stand-in for the module-config SDK's module prop: the url, type and data a module key loads, or an operation on it (1 redirects to targetModule, 2 drops it).
package com.dianping.eunomia.model.models;

public class ModuleProp {
    public String key;
    public String url;
    public int type;
    public Integer operation;
    public String targetModule;
    public ExtraProp[] data;
}
