// Stand-in for React Native's soft exception log: an error the bridge survives goes to the log.
package com.facebook.react.bridge;

import android.util.Log;

public class ReactSoftException {

    private ReactSoftException() {
    }

    public static void logSoftException(String category, Throwable cause) {
        Log.w("ReactSoftException", category, cause);
    }
}
