/*
 * Holds one shared pool of players whose size and admission rules come from an AB-test JSON string
 * or from Horn configuration. Every getInstance call re-runs initPools, which tries AB first and
 * Horn second. Whichever source succeeds first creates the pool, and a later AB config replaces it
 * with a pool of the AB size, moving the tracked players over. addPlayer, removePlayer and
 * getMaxCacheSize all go through obtainPool, which returns the pool only when the feature switch
 * is on and the business key passes the blacklist and whitelist checks.
 */
package com.sankuai.meituan.player.vodlibrary.manager;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.sankuai.meituan.mtlive.core.EngineHornSelector;
import com.sankuai.meituan.mtlive.core.bean.MTVodPlayerConfig;
import com.sankuai.meituan.player.vodlibrary.ABTestPlatformManager;
import com.sankuai.meituan.player.vodlibrary.MTVodPlayer;
import com.sankuai.meituan.player.vodlibrary.MTVodPlayerEngineSelector;

/**
 * 全局播放器缓存池, 配置来自AB实验或Horn
 */

public class GlobalMTPlayerManager {

    private static final String TAG = "GlobalMTPlayerManager";

    private static volatile GlobalMTPlayerManager instance;

    /**
     * Parsed AB config; it stays null until a non-empty string parses.
     */
    private MTPlayerManagerConfig config;
    private MTVodPlayerConfig.MTPlayerManagerConfig hornConfig;
    private MTPlayerManagerPool pools;
    private final Gson gson = new Gson();

    private GlobalMTPlayerManager() {
    }

    /**
     * initPools runs on every call under the instance lock. A config that arrives later from AB or Horn is
     * picked up by a later call.
     */
    public static GlobalMTPlayerManager getInstance() {
        if (instance == null) {
            synchronized (GlobalMTPlayerManager.class) {
                if (instance == null) {
                    instance = new GlobalMTPlayerManager();
                }
            }
        }
        instance.initPools();
        return instance;
    }

    /**
     * Can also return null while a config exists but no pool was built, for example when Horn gave
     * a size of 0 and there is no AB config; callers treat null as not pooled.
     */
    private MTPlayerManagerPool obtainPool(String businessKey, MTVodPlayer mtVodPlayer) {
        if (!MTVodPlayerEngineSelector.getInstance().isMtPlayerManagerEnabled()) {
            return null;
        }
        if (mtVodPlayer == null) {
            return null;
        }
        if (config == null && hornConfig == null) {
            return null;
        }
        if (isBlacklisted(businessKey)) {
            return null;
        }
        if (isNotWhitelisted(businessKey)) {
            return null;
        }

        return pools;
    }

    private void initPoolsFromAbTest() {

        // Once an AB pool exists the AB string is not read again, so later AB changes have no
        // effect.
        if (pools != null && config != null) {
            return;
        }

        String abConfigStr = ABTestPlatformManager.getPlayerManagerConfig();
        if (TextUtils.isEmpty(abConfigStr)) {
            return;
        }
        Log.i(TAG, "initPlayerManagerPools: " + abConfigStr);
        try {
            // A parse failure keeps the previous config, and if there was none the method returns
            // below.
            config = gson.fromJson(abConfigStr, MTPlayerManagerConfig.class);
        } catch (Exception e) {
            Log.i(TAG, "initPlayerManagerPools: " + e.getMessage());
        }

        if (config == null) {
            Log.i(TAG, "initPlayerManagerPools: playerManagerConfig ==null");
            return;
        }

        int maxCacheSize = config.getActiveCacheSize();
        MTPlayerManagerPool poolManager = new MTPlayerManagerPool(maxCacheSize);
        //需要把老pool内容迁移到新pool
        if (this.pools != null) {
            // Carries over the active and released players of a pool Horn built earlier, so they
            // stay tracked when the AB config arrives.
            poolManager.merge(this.pools);
        }
        this.pools = poolManager;

        Log.i(TAG, "initPlayerManagerPools: playerManagerPools success  " + maxCacheSize);
    }

    private void initPoolsFromHorn() {

        if (pools != null && hornConfig != null) {
            return;
        }

        MTVodPlayerConfig mtVodPlayerConfig = EngineHornSelector.getInstance().getVodPlayerConfig();
        if (mtVodPlayerConfig == null) {
            Log.i(TAG, "initHornPools: mtVodPlayerConfig ==null");
            return;
        }

        MTVodPlayerConfig.MTPlayerManagerConfig mtPlayerManagerConfig = mtVodPlayerConfig.getPlayerManagerConfig();
        if (mtPlayerManagerConfig == null) {
            Log.i(TAG, "initHornPools: mtPlayerManagerConfig ==null");
            return;
        }
        // hornConfig is kept even if the size below is invalid, so its blacklist and whitelist
        // still apply.
        this.hornConfig = mtPlayerManagerConfig;

        int maxCacheSize = mtPlayerManagerConfig.getActiveCacheSize();
        if (maxCacheSize <= 0) {
            return;
        }

        // Horn never replaces an existing pool, so when both sources are present the AB size wins.
        if (pools == null) {
            this.pools = new MTPlayerManagerPool(maxCacheSize);
        }

        Log.i(TAG, "initHornPools: playerManagerPools success  " + maxCacheSize);
    }

    private synchronized void initPools() {

        initPoolsFromAbTest();

        initPoolsFromHorn();

    }

    //返回true代表在黑名单，则不使用新的pool
    private boolean isBlacklisted(String businessKey) {
        // A key on either source's blacklist excludes the business; the map values are not read.
        if (config != null && config.getBlacklist() != null) {
            if (config.getBlacklist().containsKey(businessKey)) {
                return true;
            }
        }

        if (hornConfig == null) {
            return false;
        }
        if (hornConfig.getBlacklist() == null) {
            return false;
        }
        return hornConfig.getBlacklist().containsKey(businessKey);
    }

    //返回true代表不在白名单中, 则不使用新的pool
    private boolean isNotWhitelisted(String businessKey) {
        // Each source checks its whitelist only when its own flag is set, and either one rejecting
        // excludes the key. Example: AB whitelist off, Horn on with key "feed": "feed" passes and
        // every other key is excluded. An enabled but null whitelist excludes every key.
        if (config != null && config.isWhitelistEnabled()) {
            if (config.getWhitelist() == null || !config.getWhitelist().containsKey(businessKey)) {
                return true;
            }
        }

        if (hornConfig == null) {
            return false;
        }

        if (!hornConfig.isWhitelistEnable()) {
            return false;
        }

        if (hornConfig.getWhitelist() == null) {
            return true;
        }

        return !hornConfig.getWhitelist().containsKey(businessKey);
    }

    public void addPlayer(String businessKey, MTVodPlayer mtVodPlayer, boolean isStart) {
        MTPlayerManagerPool pool = obtainPool(businessKey, mtVodPlayer);
        if (pool != null) {
            pool.add(mtVodPlayer, isStart);
        }
    }

    public int getMaxCacheSize(String businessKey, MTVodPlayer mtVodPlayer) {
        MTPlayerManagerPool pool = obtainPool(businessKey, mtVodPlayer);
        if (pool != null) {
            return pool.getMaxActiveSize();
        }
        // -1 signals that the business is not pooled.
        return -1;
    }

    public void removePlayer(String businessKey, MTVodPlayer mtVodPlayer) {
        MTPlayerManagerPool pool = obtainPool(businessKey, mtVodPlayer);
        if (pool != null) {
            pool.remove(mtVodPlayer);
        }
    }

    public boolean isEnabled() {
        // Ignores business keys, so it can be true for a business that obtainPool would reject.
        return MTVodPlayerEngineSelector.getInstance().isMtPlayerManagerEnabled() && pools != null;
    }
}
