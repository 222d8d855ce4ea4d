/*
 * Shares video players between callers through one process-wide registry keyed by Key, counting
 * holders per player. savePlayer stores a player with a count of one, getPlayer hands it out and
 * adds one, and removePlayer subtracts one. removePlayer drops the entry when the count falls
 * below one or the key is not persistent. All three methods are synchronized on the single
 * instance, so the LRU map and its counts change under one lock, and the map releases players it
 * evicts or replaces.
 */
package com.sankuai.meituan.player.vodlibrary.manager.share;

import android.util.Log;

import com.sankuai.meituan.player.vodlibrary.IMTVodPlayer;

public class DefSharePlayerController implements ISharePlayerController {
    private static final String LOG_TAG = "DefSharePlayerControlle";

    public final static int CACHE_SIZE = 999;

    /**
     * Volatile so that the double-checked getInstance publishes a fully built object to threads
     * that skip the lock.
     */
    private static volatile DefSharePlayerController instance = null;

    protected MTVodLruCacheMap playerCache = new MTVodLruCacheMap(CACHE_SIZE);

    private DefSharePlayerController() {

    }

    public static DefSharePlayerController getInstance() {
        if (instance == null) {
            synchronized (DefSharePlayerController.class) {
                if (instance == null) {
                    instance = new DefSharePlayerController();
                }
            }
        }
        return instance;
    }

    public static void logMessage(String tag, String msg) {
        Log.i(tag, "DefSharePlayerController " + tag + " -- message -- " + msg);
    }

    /**
     * Returns false only for a null key or player. Saving the same player under a key already
     * present keeps its count, while a different player gets a fresh count of one.
     */
    @Override
    public synchronized boolean savePlayer(Key key, IMTVodPlayer player) {
        if (key == null || player == null) {
            return false;
        }
        if (playerCache.containsKey(key)) {
            // 更新key
            PlayerPair<IMTVodPlayer, Integer> originPair = playerCache.get(key);
            if (null == originPair) {
                originPair = new PlayerPair<IMTVodPlayer, Integer>(player, 1);
            } else {
                //typeKey相同但是player不同，重置引用计数
                if (originPair.first != player) {
                    originPair = new PlayerPair<IMTVodPlayer, Integer>(player, 1);
                }
            }
            // 插入元素
            playerCache.removeEntry(key);
            // Removing first and then putting moves the key to the newest end of the map's order,
            // so it is evicted last.
            playerCache.put(key, originPair);
            logMessage(LOG_TAG, "savePlayer update key init ref preRenderPoolSize = " + playerCache.size() + " -- key = " + key.toString());
        } else {
            //新的typeKey不在缓存中
            PlayerPair<IMTVodPlayer, Integer> originPair = new PlayerPair<IMTVodPlayer, Integer>(player, 1);
            playerCache.put(key, originPair);
            logMessage(LOG_TAG, "savePlayer preRenderPoolSize = " + playerCache.size() + " -- key = " + key.toString());
        }
        return true;
    }

    @Override
    public synchronized IMTVodPlayer getPlayer(Key key) {
        if (key == null) {
            return null;
        }
        IMTVodPlayer videoPlayer = null;

        PlayerPair<IMTVodPlayer, Integer> originPair = playerCache.get(key);
  
        if (originPair != null) {
            videoPlayer = originPair.first;
            // Every hand-out adds a reference that a matching removePlayer takes back.
            originPair.second += 1;
        }

        logMessage(LOG_TAG, "getPlayer mBusinessPlayerPools = " + "videoId = " + key.toString() + "  -----" + " videoPlayer=" + (videoPlayer == null ? null : videoPlayer.hashCode()) + " ref_count" + (originPair == null ? -1 : originPair.second));
        return videoPlayer;
    }

    /**
     * A missing pair, or one holding another player, is treated as already removed, so true is
     * returned without touching the cache.
     */
    @Override
    public synchronized boolean removePlayer(IMTVodPlayer realPlayer, Key key) {

        PlayerPair<IMTVodPlayer, Integer> originPair = playerCache.get(key);
        // pair为空直接返回true
        if (null == originPair) {
            return true;
        }
        // 缓存中的player与传入的不同
        if (originPair.first != realPlayer) {
            return true;
        }
        originPair.second -= 1;
        logMessage(LOG_TAG, "removePlayer = " + playerCache.size() + " -- key = " + key.toString() + " -- refCount = " + originPair.second + "-- vodplayer" + originPair.first.hashCode());
        // Example: a player saved and then fetched twice has count 3. One removal leaves 2 and
        // keeps a persistent key's entry, while a non-persistent key is dropped at once.
        if (originPair.second >= 1 && key.isPersistent()) {
            return false;
        } else {
            playerCache.removeEntry(key);
            return true;
        }
    }

}
