package com.meituan.android.mrn.utils;

import android.app.Activity;

import com.meituan.android.mrn.common.AppContextGetter;
import com.meituan.android.mrn.config.AppProvider;
import com.meituan.android.mrn.config.CityProvider;
import com.meituan.android.mrn.config.IAppProvider;
import com.meituan.android.mrn.config.city.CityData;
import com.meituan.android.mrn.config.city.ICityControl;
import com.meituan.android.mrn.container.MRNBaseActivity;
import com.meituan.android.mrn.container.MRNSceneCompatDelegate;
import com.meituan.android.mrn.debug.Environments;
import com.meituan.android.mrn.engine.MRNInstance;
import com.meituan.android.mrn.router.MRNActivityLifecycleManager;
import com.meituan.android.mrn.router.MRNURL;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * The tags a bridge error or bridge call report carries: the app's id and version, the city, the
 * build type, and the bundle and component of the MRN page in front (the last MRN activity
 * created and not yet destroyed). Without such a page the page tags are empty strings.
 */
public class BridgeErrorReportUtil {

    private BridgeErrorReportUtil() {
    }

    public static int getAppId() {
        IAppProvider provider = AppProvider.getInstance();
        return provider != null ? provider.getAppId() : 0;
    }

    public static String getAppVersion() {
        IAppProvider provider = AppProvider.getInstance();
        return provider != null ? nonNull(provider.getVersionName()) : "";
    }

    public static String getBuildType() {
        return Environments.isDebug() ? "debug" : "release";
    }

    public static String getCityName() {
        ICityControl cityControl = CityProvider.getCityControl(AppContextGetter.getAppContext());
        if (cityControl == null) {
            return "";
        }
        CityData cityData = cityControl.getCityData(cityControl.getCurrentCityId());
        return cityData != null ? nonNull(cityData.cityName) : "";
    }

    public static String getBizName() {
        MRNURL url = frontUrl();
        return url != null ? nonNull(url.getBizName()) : "";
    }

    public static String getBundleName() {
        MRNURL url = frontUrl();
        return url != null ? nonNull(url.getBundleName()) : "";
    }

    public static String getComponentName() {
        MRNURL url = frontUrl();
        return url != null ? nonNull(url.getComponentName()) : "";
    }

    public static String getBundleVersion() {
        MRNSceneCompatDelegate delegate = frontDelegate();
        MRNInstance instance = delegate != null ? delegate.getMRNInstance() : null;
        return instance != null && instance.bundle != null ? nonNull(instance.bundle.version) : "";
    }

    private static MRNURL frontUrl() {
        MRNSceneCompatDelegate delegate = frontDelegate();
        return delegate != null ? delegate.getMRNURL() : null;
    }

    private static MRNSceneCompatDelegate frontDelegate() {
        List<WeakReference<Activity>> stack = MRNActivityLifecycleManager.getInstance().getActivityReferences();
        for (int i = stack.size() - 1; i >= 0; i--) {
            Activity activity = stack.get(i).get();
            if (activity instanceof MRNBaseActivity) {
                return ((MRNBaseActivity) activity).getMRNDelegate();
            }
        }
        return null;
    }

    private static String nonNull(String value) {
        return value != null ? value : "";
    }
}
