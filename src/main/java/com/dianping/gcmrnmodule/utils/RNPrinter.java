/*
 * Debug-overlay Printer that accepts every tag and writes each message to the Android info log
 * under the tag "wdp". The private constructor leaves instance as the only object.
 */
package com.dianping.gcmrnmodule.utils;

import android.util.Log;

import com.facebook.debug.debugoverlay.model.DebugOverlayTag;
import com.facebook.debug.holder.Printer;

public class RNPrinter implements Printer {

    public static final RNPrinter instance = new RNPrinter();

    private RNPrinter() {

    }

    @Override
    public boolean shouldDisplayLogMessage(DebugOverlayTag debugOverlayTag) {

        return true;
    }

    @Override
    public void logMessage(DebugOverlayTag debugOverlayTag, String s) {
        Log.i("wdp", "wdp2--" + debugOverlayTag + "--" + s);
    }

    @Override
    public void logMessage(DebugOverlayTag debugOverlayTag, String s, Object... objects) {
        // s is formatted with objects through String.format before logging; the wdp1 and wdp2
        // prefixes tell the two overloads apart.
        Log.i("wdp", "wdp1--" + debugOverlayTag + "--" + String.format(s, objects));
    }
}
