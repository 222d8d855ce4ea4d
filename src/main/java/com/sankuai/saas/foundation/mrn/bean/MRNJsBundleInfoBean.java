/*
 * Adapts an MRN engine bundle to the MRNJsBundleInfo model. Type, version and the
 * manual-stop-loading flag are read directly from the bundle's fields, while the timestamp is read
 * from a non-public field by reflection.
 */
package com.sankuai.saas.foundation.mrn.bean;

import androidx.annotation.NonNull;

import com.meituan.android.mrn.engine.MRNBundle;
import com.sankuai.saas.common.util.log.SaLogger;
import com.sankuai.saas.foundation.mrn.model.MRNJsBundleInfo;

import java.lang.reflect.Field;

public class MRNJsBundleInfoBean implements MRNJsBundleInfo {

    @NonNull
    private final MRNBundle mrnBundle;

    public MRNJsBundleInfoBean(@NonNull MRNBundle mrnBundle) {
        this.mrnBundle = mrnBundle;
    }

    /**
     * Reads the bundle's declared timestamp field through reflection on every call. Any failure,
     * such as the field being absent or not a long, is logged and yields 0. Callers cannot tell
     * that case from a real zero timestamp.
     */
    private long mrnTimestamp() {
        try {
            Field date = MRNBundle.class.getDeclaredField("timestamp");
            date.setAccessible(true);
            return date.getLong(mrnBundle);
        } catch (final Exception e) {
            SaLogger.error("MRNJsBundleInfoBean", "mrnTimestamp exception: " + e);
        }

        return 0;
    }

    @Override
    public int getBundleType() {
        return mrnBundle.bundleType;
    }

    @Override
    public long getTimeStamp() {
        return mrnTimestamp();
    }

    @Override
    public String getVersion() {
        return mrnBundle.version;
    }

    @Override
    public boolean isManualStopLoading() {
        return mrnBundle.manualStopLoading;
    }
}
