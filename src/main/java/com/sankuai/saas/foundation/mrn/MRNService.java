/*
 * Contract for querying MRN bundles and versions and for collecting React packages. It is looked
 * up through BundlePlatform under this interface and implemented by MRNServiceImpl.
 */
package com.sankuai.saas.foundation.mrn;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facebook.react.bridge.ReactApplicationContext;
import com.meituan.android.mrn.engine.MRNBundle;
import com.sankuai.saas.foundation.mrn.model.MRNJsBundleInfo;
import com.sankuai.saas.framework.service.annotation.DefString;

public interface MRNService {

    /**
     * Name given to the init task that MRNActivator adds to Aurora.
     */
    String MRN_INI_TASK = "MRN_INI_TASK";

    void clearCache();

    MRNBundle getCurrentMRNBundle(ReactApplicationContext reactContext);

    @Nullable
    MRNJsBundleInfo getCurrentMRNJsBundleInfo(@NonNull Activity activity);

    /**
     * The implementation returns an empty string, not null, when no bundle is found for the
     * context.
     */
    String getCurrentMRNJsVersion(ReactApplicationContext reactContext);

    @Nullable
    MRNJsBundleInfo getMRNJsBundleInfo(@NonNull String mrnName);

    /**
     * MRN 版本
     *
     * @return MRN 版本
     */
    @DefString("1.0.0")
    String getMRNVersion();

    /**
     * 注册 application react package
     * @param reactPackage
     */
    void registerReactPackage(@NonNull Object reactPackage);

}
