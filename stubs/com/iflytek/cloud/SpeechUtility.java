// Stand-in for the speech SDK's global setup: remembers the app id parameters; there is no speech engine here.
package com.iflytek.cloud;

import android.content.Context;

public final class SpeechUtility {

    private static volatile SpeechUtility sUtility;

    private final String params;

    private SpeechUtility(String params) {
        this.params = params;
    }

    public static synchronized SpeechUtility createUtility(Context context, String params) {
        sUtility = new SpeechUtility(params);
        return sUtility;
    }

    public static SpeechUtility getUtility() {
        return sUtility;
    }

    public String getParams() {
        return params;
    }
}
