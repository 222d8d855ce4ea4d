/*
 * Concurrent map from keys to player pairs that also records key order in a linked list. Once
 * maxSize keys are held, it evicts and releases the oldest player. put, removeEntry and clear keep
 * the list and the map in step, but the inherited remove does not. The list is a plain LinkedList,
 * and DefSharePlayerController touches it only from synchronized methods.
 */
package com.sankuai.meituan.player.vodlibrary.manager.share;

import android.util.Log;

import com.sankuai.meituan.player.vodlibrary.IMTVodPlayer;

import java.util.LinkedList;
import java.util.concurrent.ConcurrentHashMap;

public class MTVodLruCacheMap extends ConcurrentHashMap<Key, PlayerPair<IMTVodPlayer, Integer>> {
    private static final String LOG_TAG = "PlayerLruCacheMap";
    /**
     * Oldest key first, with membership decided by Key.equals.
     */
    private final LinkedList<Key> keyOrder;
    private final int maxSize;

    public MTVodLruCacheMap(int maxSize) {
        super(maxSize);
        this.keyOrder = new LinkedList<>();
        this.maxSize = maxSize;
    }

    private void ReleasePlayer(PlayerPair<IMTVodPlayer, Integer> entity) {
        if (null == entity) {
            return;
        }
        if (null != entity.first) {
            entity.first.release();
        }
    }

    @Override
    public PlayerPair<IMTVodPlayer, Integer> put(Key key, PlayerPair<IMTVodPlayer, Integer> value) {
        Log.i(LOG_TAG,"size:"+keyOrder.size()+",msize:"+maxSize+",key:"+key);
        if (null == key || null == value) {
            return null;
        }
        // Eviction runs before the key check. Example with maxSize 2 holding A and B: putting C
        // drops A, releases its player, then appends C.
        if (keyOrder.size() >= maxSize) {
            Key preKey = keyOrder.removeFirst();
            ReleasePlayer(this.get(preKey));
            super.remove(preKey);
        }
        if (keyOrder.contains(key)) {
            //需要释放player
            PlayerPair<IMTVodPlayer, Integer> preValue = this.get(key);
            Log.i(LOG_TAG,"prevalue:"+preValue+"value"+value);
            // A different player under a known key releases the old one, while the same player
            // saved again is kept.
            if(preValue!=null&&preValue.first!=value.first){
                ReleasePlayer(preValue);
            }
        } else {
            keyOrder.add(key);
        }
        return super.put(key, value);
    }

    public PlayerPair<IMTVodPlayer, Integer> removeEntry(Key k) {
        if (null == k) {
            return null;
        }
        keyOrder.remove(k);
        return super.remove(k);
    }

    @Override
    public void clear() {
        keyOrder.clear();
        super.clear();
    }
}
