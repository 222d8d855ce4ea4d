/*
 * Gson-mapped settings: a boolean switch flag and a map from string keys to integers, both read
 * under matching JSON names.
 */
package com.meituan.msi.util;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

public class ApiExecutorConfiguration {
    @SerializedName("hasSwitchExecutor")
    public boolean hasSwitchExecutor;

    @SerializedName("apiSourcesMap")
    public Map<String, Integer> apiSourcesMap;
}
