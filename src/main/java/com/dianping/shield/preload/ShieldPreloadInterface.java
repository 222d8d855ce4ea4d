package com.dianping.shield.preload;

/**
 * An object that Shield keeps for reuse between pages: it is prepared when preloaded and emptied
 * by reset before its next use.
 */
public interface ShieldPreloadInterface {

    /** Nothing to prepare by default (the load/error/empty view prepares nothing). */
    default void onPreload() {
    }

    void reset();

    /** Called when the page container's theme changes; nothing to do by default. */
    default void onThemeChanged() {
    }
}
