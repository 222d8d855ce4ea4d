package com.kwai.video.ksmediaplayerkit.internal;

import android.content.Context;

/**
 * The part of init that PlayerInitializer moves off the main thread.
 */
class DeferredInitTask implements Runnable {
    private final Context context;
    private final String pf;
    private final String did;

    DeferredInitTask(Context context, String pf, String did) {
        this.context = context;
        this.pf = pf;
        this.did = did;
    }

    @Override
    public void run() {
        PlayerInitializer.initDeferred(context, pf, did);
    }
}
