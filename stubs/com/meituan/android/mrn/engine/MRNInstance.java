// Stand-in for the MRN engine: one React instance running a bundle (no JS engine behind it).
package com.meituan.android.mrn.engine;

import com.facebook.react.ReactInstanceManager;

import java.util.UUID;

public class MRNInstance {

    public MRNBundle bundle;
    public String bundleName;
    /** The JS component the instance renders. */
    public String componentName;
    private final String engineId = UUID.randomUUID().toString();
    private final ReactInstanceManager reactInstanceManager;

    MRNInstance(MRNBundle bundle, ReactInstanceManager reactInstanceManager) {
        this.bundle = bundle;
        this.bundleName = bundle != null ? bundle.name : null;
        this.reactInstanceManager = reactInstanceManager;
    }

    public String getEngineId() {
        return engineId;
    }

    /** Whether the instance loads its bundle from a dev server: this stand-in runs none. */
    public boolean isDeveloperSupport() {
        return false;
    }

    public ReactInstanceManager getReactInstanceManager() {
        return reactInstanceManager;
    }

    void destroy() {
        reactInstanceManager.destroy();
    }
}
