// Stand-in for the module-config SDK's template callback.
package com.dianping.eunomia.handler;

import com.dianping.eunomia.ModuleConfigItem;

import java.util.ArrayList;
import java.util.List;

public interface ModuleConfigCallback {
    void onTemplate(List<ArrayList<ModuleConfigItem>> template);
}
