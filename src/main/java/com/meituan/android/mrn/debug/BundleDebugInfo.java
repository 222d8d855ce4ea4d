/*
 * Serializable holder for a single per-bundle debug flag, starting false, which
 * BundleDebugInfoStore converts to and from JSON.
 */
package com.meituan.android.mrn.debug;

import java.io.Serializable;

public class BundleDebugInfo implements Serializable {
    private boolean enabled = false;

    public boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
