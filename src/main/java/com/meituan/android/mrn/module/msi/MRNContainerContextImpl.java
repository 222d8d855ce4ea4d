/*
 * Supplies MSI with container information and a package version for an MRN page. Both values come
 * from the bundle given at construction if there is one. Otherwise they come from the MRN instance
 * found for the React context. Each constructor sets only one of the two sources, and the instance
 * lookup is repeated on every call rather than cached. A name or version that cannot be resolved
 * is returned as an empty string.
 */
package com.meituan.android.mrn.module.msi;

import android.text.TextUtils;

import com.facebook.react.bridge.ReactApplicationContext;
import com.meituan.android.mrn.config.MRNCommonConfig;
import com.meituan.android.mrn.debug.Environments;
import com.meituan.android.mrn.engine.MRNBundle;
import com.meituan.android.mrn.engine.MRNInstance;
import com.meituan.android.mrn.utils.MRNEngineUtils;
import com.meituan.msi.bean.ContainerInfo;

import java.util.Map;

public class MRNContainerContextImpl implements IMRNContainerContext {

    private ReactApplicationContext reactContext;
    /**
     * Set only by the bundle constructor; in that case reactContext stays null and is never read.
     */
    private MRNBundle bundle = null;

    public MRNContainerContextImpl(ReactApplicationContext reactContext) {
        this.reactContext = reactContext;
    }

    public MRNContainerContextImpl(MRNBundle bundle) {
        this.bundle = bundle;
    }

    @Override
    public ContainerInfo getContainerInfo() {
        // Stays empty when there is no bundle and findApplicationInstance returns null.
        String n = "";
        if (null != bundle) {
            n = bundle.name;
        } else {
            final MRNInstance instance = MRNEngineUtils.findApplicationInstance(reactContext);
            if (null != instance) {
                MRNBundle bundle = instance.bundle;
                // With the flag on, a null or empty bundle name falls back to instance.bundleName. With it
                // off, the name stays empty when instance.bundle is null.
                if (MRNCommonConfig.getInstance().isFixMsiContextBundleNameEnabled()) {
                    if (null != bundle && !TextUtils.isEmpty(bundle.name)) {
                        n = bundle.name;
                    } else {
                        n = instance.bundleName;
                    }
                } else {
                    if (null != bundle) {
                        n = bundle.name;
                    }
                }
            }
        }
        // The resolved bundle name is passed as the third constructor argument, after the fixed
        // identifier string and the type "mrn".
        return new MRNContainerInfo("3.1222.406.3-sg", "mrn", n);
    }

    @Override
    public String getVersion() {
        // Unlike getContainerInfo, this has no fallback to instance.bundleName, so a null
        // instance.bundle yields an empty string.
        String v = "";
        if (null != bundle) {
            v = bundle.version;
        } else {
            final MRNInstance instance = MRNEngineUtils.findApplicationInstance(reactContext);
            MRNBundle mrnBundle = (null == instance) ? null : instance.bundle;
            if (mrnBundle != null) {
                v = mrnBundle.version;
            }
        }
        return v;
    }

    /**
     * A non-static inner class, so each instance holds a reference to the enclosing context
     * object.
     */
    class MRNContainerInfo extends ContainerInfo {
        public MRNContainerInfo(String containerId, String containerType, String containerVersion) {
            super(containerId, containerType, containerVersion);
        }

        @Override
        public Map<String, Object> getExtras() {
            // Set again on every call, so the extra follows the current Environments.isDebug() value
            // rather than the value at construction.
            putExtra("isDebug", Environments.isDebug());
            return super.getExtras();
        }
    }
}
