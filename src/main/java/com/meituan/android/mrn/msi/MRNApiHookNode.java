package com.meituan.android.mrn.msi;

import com.google.gson.JsonElement;

/**
 * One MSI call a bundle's config or common-param script asks for: the API's name and scope, its
 * arguments, whether it answers synchronously, the key its result goes under and whether a cached
 * result may be reused.
 */
public class MRNApiHookNode {
    public String name;
    public String scope;
    public JsonElement params;
    public boolean isSync;
    public String aliasName;
    public boolean useCache;
}
