package com.dianping.picassocontroller.vc;

import android.content.Context;

/**
 * A host of one Picasso module: the module's name and the context its screens show in.
 */
public class PCSHostWrapper extends PCSHost {
    public String moduleName;

    private final Context context;

    public PCSHostWrapper(Context context, String moduleName) {
        this.context = context;
        this.moduleName = moduleName;
    }

    public Context getContext() {
        return context;
    }
}
