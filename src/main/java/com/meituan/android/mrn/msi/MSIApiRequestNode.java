package com.meituan.android.mrn.msi;

import com.google.gson.JsonElement;

/**
 * A call as MSI's portal reads it: the API's name, its scope and its arguments.
 */
public class MSIApiRequestNode {
    public String name;
    public String scope;
    public JsonElement args;

    public static MSIApiRequestNode create(String name, String scope, JsonElement args) {
        MSIApiRequestNode node = new MSIApiRequestNode();
        node.name = name;
        node.scope = scope;
        node.args = args;
        return node;
    }
}
