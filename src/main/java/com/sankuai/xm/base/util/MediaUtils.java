// The IM SDK base module's media checks: whether the system privacy toggle has switched the camera or microphone off (the platform gives apps no way to read it, so never known to be off).
package com.sankuai.xm.base.util;

import android.content.Context;

public class MediaUtils {

    public static boolean isCameraToggleOff(Context context) {
        return false;
    }

    public static boolean isMicToggleOff(Context context) {
        return false;
    }
}
