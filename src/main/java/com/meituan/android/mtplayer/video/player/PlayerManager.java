/*
 * Central factory for media players: createPlayer builds a new AndroidMediaPlayer on each call
 * under the class lock, and a separate routine loads the native libraries once and reports any
 * failure.
 */
package com.meituan.android.mtplayer.video.player;

import com.meituan.android.mtplayer.video.PlayerType;
import com.meituan.android.mtplayer.video.sniffer.MTVideoStatisticHelper;
import com.meituan.android.mtplayer.video.utils.PlayerLogcat;

/**
 * Player Manager that manager the player instance creation and initialization.
 */
public final class PlayerManager {

    private static final String IJK_PLAYER_CLASS_NAME = "com.meituan.android.mtplayer.ijkplayer.IjkMediaPlayer";

    /**
     * librariesLoaded records success; librariesLoading records that an attempt has begun.
     */
    private static volatile boolean librariesLoaded = false;
    private static volatile boolean librariesLoading = false;

    // 静态方法.load so
    private static void loadNativeLibraries() {
        // The lock plus the librariesLoading flag let only the first call attempt loading; the
        // flag stays true after a failure, so later calls do not retry.
        synchronized (PlayerManager.class) {
            try {
                if (!librariesLoading) {
                    librariesLoading = true;
                    // If any load throws, the remaining loads are skipped and the catch sets
                    // librariesLoaded back to false.
                    System.loadLibrary("ijksdl");
                    System.loadLibrary("ijkffmpeg");
                    System.loadLibrary("ijkplayer");
                    librariesLoaded = true;
                }
            } catch (Throwable t) {
                librariesLoaded = false;
                StackTraceElement[] elements = t.getStackTrace();
                // Reports the first stack frame as text, or an empty string when the trace is
                // empty.
                MTVideoStatisticHelper.reportEvent(
                        "mtplayer_video_other",
                        "ijk_so_load_fail",
                        elements != null && elements.length != 0 ? elements[0].toString() : ""
                );
            }
        }
    }

    public static IMediaPlayer createPlayer(PlayerType playerType) {
        synchronized (PlayerManager.class) {
            AndroidMediaPlayer player = new AndroidMediaPlayer();
            PlayerLogcat.log("using media player");
            return player;
        }
    }

    private PlayerManager() {}
}
