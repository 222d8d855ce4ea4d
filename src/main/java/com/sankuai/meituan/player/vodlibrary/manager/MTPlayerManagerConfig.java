/*
 * Gson-mapped settings for the player pool: active pool size, blacklist, whitelist and the
 * whitelist switch.
 */
package com.sankuai.meituan.player.vodlibrary.manager;

import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

public class MTPlayerManagerConfig {

    @SerializedName("activeCacheSize")
    private int activeCacheSize = 11;
    @SerializedName("blacklist")
    private HashMap<String, Integer> blacklist;
    @SerializedName("whitelist")
    private HashMap<String, Integer> whitelist;
    @SerializedName("whitelistEnable")
    private boolean whitelistEnabled;

    public int getActiveCacheSize() {
        return activeCacheSize;
    }

    public HashMap<String, Integer> getBlacklist() {
        return blacklist;
    }

    public HashMap<String, Integer> getWhitelist() {
        return whitelist;
    }

    public boolean isWhitelistEnabled() {
        return whitelistEnabled;
    }

    public void setActiveCacheSize(int activeCacheSize) {
        this.activeCacheSize = activeCacheSize;
    }

    public void setBlacklist(HashMap<String, Integer> blacklist) {
        this.blacklist = blacklist;
    }

    public void setWhitelist(HashMap<String, Integer> whitelist) {
        this.whitelist = whitelist;
    }

    public void setWhitelistEnabled(boolean whitelistEnabled) {
        this.whitelistEnabled = whitelistEnabled;
    }
}
