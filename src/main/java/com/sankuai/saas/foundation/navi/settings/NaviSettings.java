/*
 * Global navigation settings that turn on TTS and the built-in voice, and stop location use
 * outside navigation.
 */
package com.sankuai.saas.foundation.navi.settings;

import com.meituan.sankuai.navisdk.api.inside.model.NaviGlobalSettings;

public class NaviSettings extends NaviGlobalSettings {
    public NaviSettings() {
        setInitTts(true);
        setUseInnerVoice(true, true);
        setIsAllowUseLocWhenNotNavigating(false);
    }
}
