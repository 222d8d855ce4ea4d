package com.meituan.android.mrn.engine;

import android.app.Application;

/**
 * Entry point for configuring and launching MRN in the app.
 */
public final class MTReactLauncher extends MRNLauncher {

    private MTReactLauncher(Application application) {
        super(application);
    }

    public static MRNLauncher create(Application application) {
        return new MTReactLauncher(application);
    }
}
