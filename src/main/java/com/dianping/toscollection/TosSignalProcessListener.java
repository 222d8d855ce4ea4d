/*
 * Receives each signal's JSON from the Debug path in debuggable apps.
 */
package com.dianping.toscollection;

public interface TosSignalProcessListener {
    void onSignalProcessed(String signalBody);
}
