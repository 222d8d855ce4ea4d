/*
 * Keeps players in an ordered active list with the playing one at the head. Players pushed past
 * maxActiveSize at the tail are moved into a released set after innerReleaseManager is called on
 * them. add first takes the player out of whichever collection holds it, then inserts it and trims
 * the tail, so the same player is never listed twice. remove drops a player from tracking
 * entirely.
 */
package com.sankuai.meituan.player.vodlibrary.manager;

import android.util.Log;

import com.dianping.networklog.Logan;
import com.sankuai.meituan.player.report.api.MTVodReportHandlerUtils;
import com.sankuai.meituan.player.vodlibrary.MTVodPlayer;

import java.util.LinkedHashSet;
import java.util.LinkedList;

class MTPlayerManagerPool {

    private static final String TAG = "MTPlayerManagerPool";

    //默认最多活跃缓存数
    private int maxActiveSize = 11;

    private int reserveSize = 15;

    protected final LinkedList<MTVodPlayer> activePlayers = new LinkedList<>();
    protected final LinkedHashSet<MTVodPlayer> releasedPlayers = new LinkedHashSet<>();

    public MTPlayerManagerPool(int maxActiveSize) {
        // Clamped to at least 2, so a player inserted at index 1 is never evicted by the same add.
        if (maxActiveSize < 2) {
            maxActiveSize = 2;
        }
        this.maxActiveSize = maxActiveSize;
        log("MTPlayerManagerPool name = " +  "   activeCacheSize = " + this.maxActiveSize);
    }


    private void insertPlayer(MTVodPlayer mtVodPlayer, boolean isStart){
        // An empty list must take the head, since add(1, ...) on an empty LinkedList throws
        // IndexOutOfBoundsException.
        if (isStart || activePlayers.isEmpty()) {
            log("addPlayerToPosition: 插入到头 player = " + mtVodPlayer.hashCode() + " -- isStart = " + isStart);
            activePlayers.offerFirst(mtVodPlayer);
        } else {
            // 如果非正在播放的player被添加, 需要插入到第二个位置
            log("addPlayerToPosition: 插入第一个 player = " + mtVodPlayer.hashCode() + " -- isStart = " + isStart);
            // A non-playing player goes just behind the head. Example with max 2: [A, B] plus a
            // non-starting C gives [A, C, B], and then B is evicted.
            activePlayers.add(1, mtVodPlayer);
        }

    }

    private void releaseOverflow() {
        log("尝试内部销毁 innerOverActiveSizeRelease: current size = " + activePlayers.size() + "  max_size = " + maxActiveSize);
        // Evicts from the end farthest from the head until the size is back within maxActiveSize.
        while (activePlayers.size() > maxActiveSize) {
            MTVodPlayer lastPlayer = activePlayers.removeLast();
            log("innerOverActiveSizeRelease: 触发内部销毁 mtVodPlayer = " + lastPlayer.hashCode());
            MTVodReportHandlerUtils.reportDebugLog(lastPlayer, "MTVOD_P_A_PLAY_MANAGER_INTER_RELEASE");
            lastPlayer.innerReleaseManager();
            releasedPlayers.add(lastPlayer);
        }
    }

    private void log(String log) {
        // The pool's hashCode in each message tells pools apart in the logs.
        String msg = "MTPlayerManagerPool" + "msg: " + log + "  hashCode" + hashCode();
        Log.i(TAG, msg);
        Logan.w(msg, 3);
    }

    private void removeFromCache(MTVodPlayer mtVodPlayer) {

        if (releasedPlayers.contains(mtVodPlayer)) {
            MTVodReportHandlerUtils.reportDebugLog(mtVodPlayer, "MTVOD_P_A_PLAY_MANAGER_GET_FROM_DESTROY");
            log("从removeFromCache查询: 在被销毁的队列中 = " + mtVodPlayer.hashCode());
            releasedPlayers.remove(mtVodPlayer);
        } else if (activePlayers.contains(mtVodPlayer)) {
            MTVodReportHandlerUtils.reportDebugLog(mtVodPlayer, "MTVOD_P_A_PLAY_MANAGER_GET_FROM_ACTIVE");
            log("从removeFromCache查询:在活跃的队列中 " + mtVodPlayer.hashCode());
            activePlayers.remove(mtVodPlayer);
        }
    }

    public void add(MTVodPlayer mtVodPlayer, boolean isStart) {

        log("增加到缓存池 add: " + mtVodPlayer.hashCode());
        removeFromCache(mtVodPlayer);
        insertPlayer(mtVodPlayer, isStart);
        releaseOverflow();
    }

    public void clear() {
        activePlayers.clear();
        releasedPlayers.clear();
    }

    public void merge(MTPlayerManagerPool oldPlayerManagerPools) {
        // Old players are appended but not trimmed here. If the new size is smaller, the extra
        // players are released on the next add. Clearing the old pool drops its references.
        activePlayers.addAll(oldPlayerManagerPools.activePlayers);
        releasedPlayers.addAll(oldPlayerManagerPools.releasedPlayers);
        oldPlayerManagerPools.clear();
    }

    public void remove(MTVodPlayer mtVodPlayer) {
        // Only removal from the active list emits the debug report; a player not tracked by this
        // pool is ignored.
        boolean isSuc = releasedPlayers.remove(mtVodPlayer);
        if (isSuc) {
            log("remove: 业务调用release 从缓存mInnerReleaseSet中移除  player = " + mtVodPlayer.hashCode());
        } else {
            if (activePlayers.remove(mtVodPlayer)) {
                MTVodReportHandlerUtils.reportDebugLog(mtVodPlayer, "MTVOD_P_A_PLAY_MANAGER_REMOVE");
                log("remove: 业务调用release 从缓存mActiveList中移除  player = " + mtVodPlayer.hashCode());
            }
        }
    }

    public int getMaxActiveSize() {
        return this.maxActiveSize;
    }

}
