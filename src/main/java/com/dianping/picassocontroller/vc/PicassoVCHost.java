package com.dianping.picassocontroller.vc;

import android.content.Context;

/**
 * The host of one Picasso view controller: the context its views and gestures report in.
 */
public class PicassoVCHost extends PCSHost {
    private final Context context;

    public PicassoVCHost(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
