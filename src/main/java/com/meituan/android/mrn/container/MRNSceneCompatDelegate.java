package com.meituan.android.mrn.container;

import android.app.Activity;

/**
 * The page delegate used by MRN activities.
 */
public class MRNSceneCompatDelegate extends MRNBaseDelegate {

    public MRNSceneCompatDelegate(Activity activity, IMRNScene scene) {
        super(activity, scene);
    }
}
