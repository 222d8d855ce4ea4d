package com.dianping.shield.preload;

/**
 * An object that Shield keeps for reuse between pages: it is prepared when preloaded and emptied
 * by reset before its next use.
 */
public interface ShieldPreloadInterface {

    void onPreload();

    void reset();
}
