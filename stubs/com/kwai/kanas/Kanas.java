// Stand-in for the Kwai analytics SDK Kanas (a server SDK): it keeps its start config and writes each event to the log instead of sending it.
package com.kwai.kanas;

import android.util.Log;

import com.kwai.kanas.interfaces.KanasConfig;

public class Kanas {
    private static final Kanas INSTANCE = new Kanas();
    private volatile KanasConfig config;

    public static Kanas get() {
        return INSTANCE;
    }

    public void startWithConfig(KanasConfig kanasConfig) {
        config = kanasConfig;
    }

    public void addCustomStatEvent(String key, String value) {
        if (config != null) {
            Log.i("Kanas", key + " " + value);
        }
    }
}
