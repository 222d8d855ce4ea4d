// Stand-in for the MRN SDK's dynamic-parameter parser: a value "MSI.key" or "MSI.key => path" is the result (or the field at path) of the MSI call configured under key; any other value stays as it is.
package com.meituan.android.mrn.dynamicparam;

import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.meituan.android.mrn.msi.MRNApiHookNode;
import com.meituan.android.mrn.msi.MRNApiHookResult;
import com.meituan.android.mrn.msi.MsiApiManager;

import java.util.HashMap;
import java.util.Map;

public class DynamicParamUtils {

    private static final String MSI_PREFIX = "MSI.";

    public static Object parseParam(String value, Map<String, MRNApiHookResult> results,
                                    Map<String, MRNApiHookNode> hookNodes, Uri uri,
                                    MsiApiManager apiManager, Map<String, Object> commonProps) {
        return parseDynamicParam(value, results, hookNodes, uri, apiManager, commonProps);
    }

    public static Object parseDynamicParam(String value, Map<String, MRNApiHookResult> results,
                                           Map<String, MRNApiHookNode> hookNodes, Uri uri,
                                           MsiApiManager apiManager, Map<String, Object> commonProps) {
        if (value == null || apiManager == null || !value.trim().startsWith(MSI_PREFIX)) {
            return value;
        }
        return apiManager.getDynamicValue(value.trim(), results != null ? results : new HashMap<>(), hookNodes, uri);
    }

    /** The field at a dotted path ("a.b") of the body: a string, number or boolean as such, else the JSON. */
    public static Object getValueByKeyPath(String keyPath, JsonObject body) {
        JsonElement element = body;
        for (String key : keyPath.split("\\.")) {
            if (element == null || !element.isJsonObject() || TextUtils.isEmpty(key)) {
                return null;
            }
            element = element.getAsJsonObject().get(key);
        }
        if (element == null || element.isJsonNull()) {
            return null;
        }
        if (element.isJsonPrimitive()) {
            JsonPrimitive primitive = element.getAsJsonPrimitive();
            if (primitive.isBoolean()) {
                return primitive.getAsBoolean();
            }
            return primitive.isNumber() ? primitive.getAsNumber() : primitive.getAsString();
        }
        return element;
    }
}
