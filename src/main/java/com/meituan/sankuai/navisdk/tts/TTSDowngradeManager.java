package com.meituan.sankuai.navisdk.tts;

import com.meituan.sankuai.navisdk.tools.MtNaviDowngradeManager;

/**
 * Keeps the embedded-TTS downgrade in step with navigation: an expired downgrade is cleared when
 * TTS starts and whenever a navigation starts or stops, so the offline engine comes back once the
 * deadline has passed.
 */
public class TTSDowngradeManager {

    private TTSDowngradeManager() {
    }

    public static void init() {
        refresh();
    }

    public static void onNaviStart() {
        refresh();
    }

    public static void onNaviStop() {
        refresh();
    }

    private static void refresh() {
        if (!MtNaviDowngradeManager.isDowngraded(MtNaviDowngradeManager.EMBED_TTS_DEADLINE_KEY)) {
            MtNaviDowngradeManager.clearDowngrade(MtNaviDowngradeManager.EMBED_TTS_DEADLINE_KEY);
        }
    }
}
