package com.sankuai.saas.foundation.mrn.focus;

import android.os.SystemClock;
import android.view.KeyEvent;

/**
 * Detects a double press of the up key, used to refresh a list that is already at its top.
 */
public class KeyDoubleClickHelper {

    private static final long DOUBLE_CLICK_INTERVAL_MS = 500;

    private static long lastUpKeyDownTime;

    /**
     * True for the second up-key press within the interval; the pair is then used up. Other keys,
     * key releases and auto-repeats give false.
     */
    public static synchronized boolean handleKeyEvent(KeyEvent event) {
        if (event == null || event.getKeyCode() != KeyEvent.KEYCODE_DPAD_UP
                || event.getAction() != KeyEvent.ACTION_DOWN || event.getRepeatCount() != 0) {
            return false;
        }
        long now = SystemClock.uptimeMillis();
        if (lastUpKeyDownTime != 0 && now - lastUpKeyDownTime <= DOUBLE_CLICK_INTERVAL_MS) {
            lastUpKeyDownTime = 0;
            return true;
        }
        lastUpKeyDownTime = now;
        return false;
    }
}
