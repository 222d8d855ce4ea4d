package com.dianping.shield.lifecycle;

/**
 * Hears the app go to the foreground (its first started activity) and to the background (its last
 * stopped one).
 */
public interface AppSwitchCallback {

    void onForeground();

    void onBackground();
}
