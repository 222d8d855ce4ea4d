package com.sankuai.titans.config;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The web container's remote config.
 */
public class TitansConfig {

    /** Pages whose bridge calls need no access check. */
    @SerializedName("bridgeWhiteList")
    @Expose
    public List<String> bridgeWhiteList;

    public List<String> getBridgeWhiteList() {
        return bridgeWhiteList;
    }
}
