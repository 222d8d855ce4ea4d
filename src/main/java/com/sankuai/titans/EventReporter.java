package com.sankuai.titans;

import android.util.Log;

/**
 * The web container's exception report: what a bridge handler caught, with the page it ran on.
 */
public class EventReporter {

    private static final String TAG = "TitansEvent";

    private static final EventReporter INSTANCE = new EventReporter();

    public static EventReporter getInstance() {
        return INSTANCE;
    }

    public void reportException(String source, String url, Throwable e) {
        Log.e(TAG, source + " failed on " + url, e);
    }
}
