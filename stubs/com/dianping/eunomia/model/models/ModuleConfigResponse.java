// Stand-in for the module-config SDK's config response: page configs and module props, whole or a patch over the cached one.
package com.dianping.eunomia.model.models;

public class ModuleConfigResponse {
    public long timeStamp;
    public String md5;
    public boolean patch;
    public ModuleConfig[] configs;
    public ModuleProp[] moduleProps;
}
