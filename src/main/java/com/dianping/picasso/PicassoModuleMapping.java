/*
 * Lazily created, process-wide lookup from module name to URL. setPicassoUrl replaces any earlier
 * URL for the same name, and getPicassoUrl returns null for names never set.
 */
package com.dianping.picasso;

import java.util.HashMap;
import java.util.Map;

public class PicassoModuleMapping {
    private static PicassoModuleMapping instance;

    private Map<String, String> moduleMap = new HashMap<String, String>();

    public static PicassoModuleMapping getInstance() {
        if (instance == null) {
            instance = new PicassoModuleMapping();
        }
        return instance;
    }

    public void setPicassoUrl(String moduleName, String url) {
        moduleMap.put(moduleName, url);
    }

    public String getPicassoUrl(String moduleName) {
        return moduleMap.get(moduleName);
    }
}
