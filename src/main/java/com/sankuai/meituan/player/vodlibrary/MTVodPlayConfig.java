/*
 * Holds playback settings that can be changed at any time: an enabled flag that starts true, a
 * free-form options map, minimum and maximum cache sizes taken from the static defaults, and a
 * buffer percent that starts at 100.
 */
package com.sankuai.meituan.player.vodlibrary;

import java.util.HashMap;

public class MTVodPlayConfig {
    /**
     * These defaults are public and not final, so reassigning them affects only configs
     * constructed afterwards; existing instances keep the values copied in their constructor. 5 *
     * 1024 * 1024 = 5,242,880 and 30 * 1024 * 1024 = 31,457,280.
     */
    public static int DEFAULT_MIN_CACHE_SIZE = 5 * 1024 * 1024;
    public static int DEFAULT_MAX_CACHE_SIZE = 30 * 1024 * 1024;

    private boolean         enabled;
    /**
     * Null until setOptions is called; the map is stored and returned by reference, so the
     * caller's later changes to it show up here.
     */
    private HashMap<String, Object>
                            options;
    private int             minCacheSize;
    private int             maxCacheSize;
    private int             bufferPercent = 100; // 默认100


    public MTVodPlayConfig(){
        minCacheSize = DEFAULT_MIN_CACHE_SIZE;
        maxCacheSize = DEFAULT_MAX_CACHE_SIZE;
        enabled = true;
    }

    public HashMap<String, Object> getOptions() {
        return options;
    }

    public int getMinCacheSize() {
        return minCacheSize;
    }

    public int getMaxCacheSize() {
        return maxCacheSize;
    }

    public int getBufferPercent() {
        return bufferPercent;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setOptions(HashMap<String, Object> options) {
        this.options = options;
    }

    public void setMinCacheSize(int minCacheSize) {
        this.minCacheSize = minCacheSize;
    }

    public void setMaxCacheSize(int maxCacheSize) {
        this.maxCacheSize = maxCacheSize;
    }

    public void setBufferPercent(int bufferPercent) {
        this.bufferPercent = bufferPercent;
    }
}
