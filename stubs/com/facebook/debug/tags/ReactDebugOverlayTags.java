// Stand-in for the React Native debug overlay: the tags React Native logs under.
package com.facebook.debug.tags;

import android.graphics.Color;

import com.facebook.debug.debugoverlay.model.DebugOverlayTag;

public class ReactDebugOverlayTags {

    public static final DebugOverlayTag RN_CORE =
            new DebugOverlayTag("RN Core", "Tag for React Native Core", Color.BLACK);
}
