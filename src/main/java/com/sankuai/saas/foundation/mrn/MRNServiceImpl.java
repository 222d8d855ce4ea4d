/*
 * Implements MRNService on top of the MRN engine. Lookups follow a chain from a React context or
 * an MRNActivity through its delegate to an MRNInstance and then its bundle, returning null or
 * empty text at the first missing link. Named bundles come from the shared MRNBundleManager.
 * Registered React packages are kept in one list that MRNActivator empties through clear on stop.
 */
package com.sankuai.saas.foundation.mrn;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.ReactApplicationContext;
import com.meituan.android.mrn.container.MRNSceneCompatDelegate;
import com.meituan.android.mrn.engine.MRNBundle;
import com.meituan.android.mrn.engine.MRNBundleManager;
import com.meituan.android.mrn.engine.MRNInstance;
import com.meituan.android.mrn.engine.MRNManager;
import com.meituan.android.mrn.utils.MRNEngineUtils;
import com.sankuai.saas.common.util.SaContext;
import com.sankuai.saas.common.util.log.SaLogger;
import com.sankuai.saas.common.util.scheduler.MainHandlerSchedulers;
import com.sankuai.saas.foundation.mrn.bean.MRNJsBundleInfoBean;
import com.sankuai.saas.foundation.mrn.model.MRNJsBundleInfo;
import com.sankuai.saas.foundation.mrn.ui.MRNActivity;
import com.sankuai.saas.framework.annotation.Service;
import com.sankuai.saas.framework.service.ABundleService;
import com.sankuai.saas.framework.utils.Preconditions;

import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@Service(
        service = MRNService.class
)
final class MRNServiceImpl extends ABundleService implements MRNService {

    /**
     * CopyOnWriteArrayList lets registrations and clear run from different threads without extra
     * locking; the same package added twice is stored twice.
     */
    private final List<ReactPackage> reactPackages = new CopyOnWriteArrayList<>();

    private void mrnBundleManagerInit() {
        try {
            // Looks up init by reflection and forces access before calling it on the shared
            // manager. Any failure, including an exception thrown inside init, is only logged.
            Method init = MRNBundleManager.class.getDeclaredMethod("init");
            init.setAccessible(true);
            init.invoke(MRNBundleManager.sharedInstance());
        } catch (Exception e) {
            SaLogger.error("MRNServiceImpl", "mrnBundleManagerInit exception: " + e);
        }
    }

    @Override
    public void clearCache() {
        MRNManager.clearCache();
        if (SaContext.isBeta()) {
            // On beta builds only, the bundle manager init is rerun on the main handler one second
            // after the cache is cleared.
            MainHandlerSchedulers.postDelayed(this::mrnBundleManagerInit, 1000L);
        }
    }

    @Override
    public MRNBundle getCurrentMRNBundle(ReactApplicationContext reactContext) {
        // Returns null for a null context, an unfound instance, or an instance without a bundle.
        if (reactContext != null) {
            MRNInstance mrnInstance = MRNEngineUtils.findInstance(reactContext);
            if (mrnInstance != null && mrnInstance.bundle!= null) {
                return mrnInstance.bundle;
            }
        }

        return null;
    }

    @Nullable
    @Override
    public MRNJsBundleInfo getCurrentMRNJsBundleInfo(@NonNull Activity activity) {
        Preconditions.requireNonNullWithMessage(activity, "the mrn activity shouldn't be null");
        // A null activity fails the precondition. Any other activity type, or a missing delegate,
        // instance or bundle, gives null.
        if (activity instanceof MRNActivity) {
            MRNSceneCompatDelegate mrnDelegate = ((MRNActivity) activity).getMRNDelegate();
            MRNInstance mrnInstance = mrnDelegate == null ? null : mrnDelegate.getMRNInstance();
            MRNBundle mrnBundle = mrnInstance == null ? null : mrnInstance.bundle;
            return mrnBundle == null ? null : new MRNJsBundleInfoBean(mrnBundle);
        } else {
            return null;
        }
    }

    @Override
    public String getCurrentMRNJsVersion(ReactApplicationContext reactContext) {
        if (reactContext != null) {
            MRNInstance mrnInstance = MRNEngineUtils.findInstance(reactContext);
            if (mrnInstance != null && mrnInstance.bundle != null) {
                return mrnInstance.bundle.version;
            }
        }

        return "";
    }

    @Override
    @Nullable
    public MRNJsBundleInfo getMRNJsBundleInfo(@NonNull String mrnName) {
        // An empty name fails the precondition, while a name the manager does not know gives null.
        Preconditions.requireNonEmptyWithMessage(mrnName, "the mrn bundle name shouldn't be empty");
        MRNBundle mrnBundle = MRNBundleManager.sharedInstance().getBundle(mrnName);
        return mrnBundle == null ? null : new MRNJsBundleInfoBean(mrnBundle);
    }

    @Override
    public void registerReactPackage(@NonNull Object reactPackage) {
        if (reactPackage instanceof ReactPackage) {
            reactPackages.add((ReactPackage) reactPackage);
        }
    }

    /**
     * Package-private; MRNActivator calls it from onStop.
     */
    final void clear() {
        reactPackages.clear();
    }

    @Override
    public String getMRNVersion() {
        // Returns a fixed string rather than reading the version from the engine.
        return "3.1222.406";
    }
}
