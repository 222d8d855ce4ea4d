package com.dianping.picassocontroller.vc;

import android.content.Context;

/**
 * A host of Picasso JS code, known to the JS side by its id.
 */
public class PCSHost {
    public String hostId;

    /** The context the host's views live in; a host with none gives null. */
    public Context getContext() {
        return null;
    }
}
