/*
 * Gson model of the global script-injection config, holding an enable flag and a list of script
 * URLs bound by their JSON names.
 */
package com.sankuai.titans.adapter.base.observers.jsinject;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Description: 全局脚本注入配置model
 */
public class ScriptInjectConfig {

    @SerializedName("enable")
    @Expose
    public boolean enabled;

    @SerializedName("scriptList")
    @Expose
    public List<String> scriptList;
}
