/*
 * Holds player-type and forced-provider settings read from JSON through Gson key bindings, exposed
 * as public fields with no accessors.
 */
package com.sankuai.meituan.mtlive.core.bean;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;
import java.util.List;

public class PlayerTypeHornInfo {

    /**
     * playerType开关是否开启
     */
    @SerializedName("mtlive_playertype_enable")
    public boolean enablePlayerType;
    /**
     * 开启状态下playerType取值
     */
    @SerializedName("new_playerType")
    public int newPlayerType;
    /**
     * playerType黑名单
     */
    @SerializedName("playerType_blackList")
    public List<String> playerTypeBlackList;

    /**
     * 强制相关逻辑
     */
    @SerializedName("mtlive_forced_provider_enable")
    public boolean enableForcedProvider;

    /**
     * Maps string keys to Integers; null when forced_provider_whiteList_dict is absent.
     */
    @SerializedName("forced_provider_whiteList_dict")
    public HashMap<String, Integer> forcedProviderWhiteList;

    @SerializedName("forced_player_type")
    public String forcedPlayerType;
}
