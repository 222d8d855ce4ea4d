package com.meituan.android.mrn.initprops;

import com.google.gson.JsonElement;
import com.meituan.android.mrn.msi.MRNApiHookNode;

import java.util.List;
import java.util.Map;

/**
 * A bundle's init-props file (init_properties.json or init_properties_&lt;component&gt;.json): the
 * props a page starts with (a string value may name an MSI result, "MSI.key" or "MSI.key => path"),
 * the MSI calls those values come from, keyed as the values name them, and, in the default file,
 * the components it serves (null: every component).
 */
public class MRNInitPropsConfig {
    public Map<String, JsonElement> initProps;
    public Map<String, MRNApiHookNode> hook;
    public List<String> components;
}
