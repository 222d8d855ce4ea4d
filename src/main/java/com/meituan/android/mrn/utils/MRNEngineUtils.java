/*
 * Maps a React context back to the MRN instance that owns it. It scans the instances held by
 * MRNInstanceManager and compares each one's current React context by reference identity.
 */
package com.meituan.android.mrn.utils;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.meituan.android.mrn.engine.MRNInstance;
import com.meituan.android.mrn.engine.MRNInstanceManager;

public class MRNEngineUtils {
    public static MRNInstance findInstance(ReactContext reactContext) {
        if (reactContext == null) {
            return null;
        }
        // Any exception during the scan is printed and treated as no match, so callers get null
        // for a null context, for no match and for a failure.
        try {
            for (MRNInstance instance : MRNInstanceManager.getInstance().getInstances()) {
                if (matchesContext(instance, reactContext)) {
                    return instance;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Instances without a React instance manager never match.
     */
    static boolean matchesContext(MRNInstance instance, ReactContext reactContext) {
        return instance != null
                && instance.getReactInstanceManager() != null
                && instance.getReactInstanceManager().getCurrentReactContext() == reactContext;
    }

    public static MRNInstance findApplicationInstance(ReactApplicationContext reactContext) {
        return MRNEngineUtils.findInstance(reactContext);
    }
}
