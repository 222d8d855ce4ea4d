/*
 * Ties one player, under a business key, to the global pool. innerRelease records the current
 * position and switches the player's cache mode. resume then either reopens the source and starts
 * a first-frame timer if the player was inner-released, or otherwise re-adds it to the pool as the
 * playing head. reportFirstFrameRenderDuration sends the elapsed time once per timed reopen.
 */
package com.sankuai.meituan.player.vodlibrary.manager;

import android.util.Log;

import com.sankuai.meituan.player.report.api.IMTVodReportEventHandler;
import com.sankuai.meituan.player.report.api.MTVodReportHandlerFactory;
import com.sankuai.meituan.player.report.api.MTVodReportHandlerUtils;
import com.sankuai.meituan.player.vodlibrary.MTVodPlayer;
import com.sankuai.meituan.player.vodlibrary.MTVodPlayerConstants;
import com.sankuai.meituan.player.vodlibrary.MTVodPlayerEngineSelector;

import java.util.HashMap;

public class MTPlayerManagerController {

    private static final String TAG = "MTPlayerManagerControll";

    private boolean enabled = true;

    private final String key;
    private final MTVodPlayer player;
    private int savedPosition;
    private boolean innerReleased;

    private long firstFrameStartMs;

    public MTPlayerManagerController(String key, MTVodPlayer player) {

        this.key = key;
        this.player = player;
        // Read once here, so later changes to the switch do not affect this controller.
        this.enabled = MTVodPlayerEngineSelector.getInstance().isMtPlayerManagerEnabled();
    }

    public void addToGlobalPool(boolean isStart) {
        if (!enabled) {
            return;
        }
        Log.i(TAG, "MTPlayerManager addToGlobalPlayerManager: ");
        if (innerReleased) {
            // Passes the position saved by innerRelease to setBufferSize and clears the flag, so
            // it is passed only once.
            player.setBufferSize(savedPosition);
            innerReleased = false;
        }
        GlobalMTPlayerManager.getInstance().addPlayer(key, player, isStart);
    }

    public void innerRelease() {
        if (!enabled) {
            return;
        }
        Log.i(TAG, "MTPlayerManager innerRelease: ");

        // The position is kept for addToGlobalPool; innerReleased stays set until that call or
        // resetInnerRelease.
        savedPosition = player.getCurrentPosition();
        innerReleased = true;
        player.setCacheMode(false, true);
    }

    public void removeFromGlobalPool() {
        if (!enabled) {
            return;
        }

        Log.i(TAG, "MTPlayerManager removeGlobalPlayerManager: ");
        GlobalMTPlayerManager.getInstance().removePlayer(key, player);
    }

    public void reportFirstFrameRenderDuration() {
        // Runs only after resume has timed a reopen. The reset to 0 below gives one report per
        // resume, even when no handler exists. Example: start 1000 ms and now 1350 ms gives 350.
        if (firstFrameStartMs > 0) {
            final long duration = System.currentTimeMillis() - firstFrameStartMs;
            IMTVodReportEventHandler reportEventHandler = MTVodReportHandlerFactory.getHandler();
            if (reportEventHandler != null) {
                reportEventHandler.onReport(player, new HashMap<String, Object>() {

                }, new HashMap<String, Object>() {
                    {
                        put("MTVOD_FIRST_FRAME_PLAYER_MANAGER_RENDER_DURATION", duration);
                    }
                });
            }
            firstFrameStartMs = 0;
        }
    }

    public void resume(String url, MTVodPlayerConstants.SourceFileType sourceFileType) {
        if (!enabled) {
            return;
        }

        if (innerReleased) {
            Log.i(TAG, "MTPlayerManager resumeFromInner: ");
            MTVodReportHandlerUtils.reportDebugLog(player, "MTVOD_P_A_PLAY_MANAGER_RESUME");
            // innerReleased is not cleared here, so the next addToGlobalPool still applies
            // savedPosition.
            firstFrameStartMs = System.currentTimeMillis();
            player.openSource(url, sourceFileType);
        } else {
            addToGlobalPool(true);
        }
    }

    /**
     * Clears the flag without touching savedPosition, so the next addToGlobalPool skips
     * setBufferSize.
     */
    public void resetInnerRelease() {
        innerReleased = false;
    }
}
