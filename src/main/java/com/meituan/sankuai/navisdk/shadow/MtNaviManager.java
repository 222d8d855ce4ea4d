package com.meituan.sankuai.navisdk.shadow;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.meituan.sankuai.navisdk.shadow.api.ICustomNaviCallback;
import com.meituan.sankuai.navisdk.shadow.api.IActionResultListener;
import com.meituan.sankuai.navisdk.shadow.api.IDebugProvider;
import com.meituan.sankuai.navisdk.shadow.api.INaviCallback;
import com.meituan.sankuai.navisdk.shadow.api.INaviDestroyListener;
import com.meituan.sankuai.navisdk.shadow.api.INavigatorWrapper;
import com.meituan.sankuai.navisdk.shadow.api.IPresetProvider;
import com.meituan.sankuai.navisdk.preset.MtNaviPreset;
import com.meituan.sankuai.navisdk.shadow.api.ApiClass;
import com.meituan.sankuai.navisdk.shadow.api.ShadowNaviCalculateRouteListener;
import com.meituan.sankuai.navisdk.shadow.constant.MtNaviConst;
import com.meituan.sankuai.navisdk.shadow.constant.MtNaviDynDataHolder;
import com.meituan.sankuai.navisdk.shadow.init.InfoProvider;
import com.meituan.sankuai.navisdk.shadow.lightNavi.ILightNavigator;
import com.meituan.sankuai.navisdk.shadow.plugin.PluginManager;
import com.meituan.sankuai.navisdk.shadow.proxy.AppProxy;
import com.meituan.sankuai.navisdk.shadow.proxy.LoganProxy;
import com.meituan.sankuai.navisdk.shadow.util.DialogUtil;
import com.meituan.sankuai.navisdk.shadow.util.EmptyDebugProvider;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The shell's entry to navigation. It prepares the navigation plugin (download, load, init),
 * keeps the implementations the plugin provides, and tracks the plugin's status.
 */
public class MtNaviManager {

    private static final String TAG = "MtNaviManager";

    /**
     * Set by the debug helper: load the plugin from the app's assets instead of downloading it.
     */
    public static boolean useAssetDebug = false;

    /**
     * The route listener of the navigation being started, removed again once it has run.
     */
    public static ShadowNaviCalculateRouteListener calculateRouteListener;

    private static final MtNaviManager INSTANCE = new MtNaviManager();

    final Handler mHandler = new Handler(Looper.getMainLooper());
    INaviDestroyListener destroyListener;

    private Context context;
    private InfoProvider infoProvider;
    private volatile INaviCallback naviImpl;
    private volatile ICustomNaviCallback customNaviImpl;
    private volatile IDebugProvider debugProvider;
    /**
     * This build ships the navigation plugin preset in the app (navisdk/preset), so it is loaded
     * from the app's own classes instead of being downloaded.
     */
    private final IPresetProvider presetProvider = new MtNaviPreset();
    private INavigatorWrapper navigatorWrapper;
    private volatile int pluginStatus = MtNaviConst.ComponentStatus.UNKNOWN;
    private volatile boolean sdkError = false;
    /**
     * The light navigators that a navigation can be handed to in the mini-program container, by
     * their hash codes. The plugin that provides light navigation registers them; the first commit
     * holds no light navigator and nothing that registers one, so in this build there are none.
     */
    private final Map<String, ILightNavigator> lightNavigators = new LinkedHashMap<>();

    private MtNaviManager() {
    }

    public static MtNaviManager getInstance() {
        return INSTANCE;
    }

    Context getContext() {
        return context;
    }

    /**
     * Keeps the context and the host's info; the info is also what the plugin is initialised with.
     */
    public void initConfig(Context context, InfoProvider infoProvider) {
        if (context != null) {
            this.context = context.getApplicationContext();
            AppProxy.setContext(this.context);
        }
        updateConfig(infoProvider);
    }

    public void updateConfig(InfoProvider infoProvider) {
        if (infoProvider == null) {
            return;
        }
        this.infoProvider = infoProvider;
        MtNaviDynDataHolder.infoProviderForNaviInit = infoProvider;
    }

    public InfoProvider getInfoProvider() {
        return infoProvider;
    }

    /**
     * Light navigation runs in the mini-program container; it needs the context set up here.
     */
    public void initLight(Context context) {
        if (context != null && this.context == null) {
            this.context = context.getApplicationContext();
        }
        LoganProxy.w("Light-MtNavi-" + TAG + " initLight hasMSCEnv: " + hasMSCEnv(), 3);
    }

    /**
     * Downloads the navigation plugin, then loads and initialises it. The listener hears the
     * outcome once navigation is ready or has failed.
     */
    public void preparePlugin(Application application, @Nullable IActionResultListener listener) {
        if (context == null && application != null) {
            context = application.getApplicationContext();
        }
        MtNaviDynDataHolder.addListener(listener);
        if (isNaviSdkReady()) {
            MtNaviDynDataHolder.notifyListenersSuccess();
            return;
        }
        if (isForbidden()) {
            MtNaviDynDataHolder.handleFail(TAG, MtNaviConst.ComponentStatus.FAILURE, "navi sdk forbidden");
            return;
        }
        PluginManager.getInstance().downloadPluginAsync(context,
                new MtNaviManager$2(this, context, System.currentTimeMillis()));
    }

    /**
     * Called once the plugin is loaded: hands the host's info to the plugin's navigation, which
     * reports back through the shared result publisher.
     */
    void initNaviWhenPluginReady(Context context, InfoProvider infoProvider) {
        INaviCallback impl = naviImpl;
        if (impl == null) {
            MtNaviDynDataHolder.handleFail(TAG, MtNaviConst.ComponentStatus.SDK_INITED_FAILURE, "no navi impl");
            return;
        }
        impl.initNavi(context, infoProvider, MtNaviDynDataHolder.getResultPublisher());
    }

    public void setNaviImpl(INaviCallback naviImpl) {
        this.naviImpl = naviImpl;
    }

    public void setCustomNaviImpl(ICustomNaviCallback customNaviImpl) {
        this.customNaviImpl = customNaviImpl;
    }

    public void setNavigatorWrapper(INavigatorWrapper navigatorWrapper) {
        this.navigatorWrapper = navigatorWrapper;
    }

    public void setDebugProvider(IDebugProvider debugProvider) {
        this.debugProvider = debugProvider;
    }

    /**
     * The plugin's debug provider, or one that does nothing when there is none.
     */
    public IDebugProvider getDebugProvider() {
        IDebugProvider provider = debugProvider;
        return provider != null ? provider : new EmptyDebugProvider();
    }

    public boolean hasDebugEnv() {
        return debugProvider != null;
    }

    public IPresetProvider getPresetProvider() {
        return presetProvider;
    }

    /**
     * True when navigation comes preset with the host rather than as a downloaded plugin.
     */
    public boolean getIsDefaultNavi() {
        return presetProvider.hasPresetEnv();
    }

    /**
     * True when the mini-program container that light navigation runs in is part of the app.
     */
    public boolean hasMSCEnv() {
        try {
            Class.forName("com.meituan.msc.modules.container.MSCActivity");
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    public void updateAndNotifyPluginStatus(int statusCode, String msg) {
        pluginStatus = statusCode;
        LoganProxy.w("Shadow-MtNavi-" + TAG + " plugin status: " + MtNaviConst.getStatusDescription(statusCode) + " " + msg, 3);
    }

    public int getPluginStatus() {
        return pluginStatus;
    }

    public void setSDKError(boolean sdkError) {
        this.sdkError = sdkError;
    }

    /**
     * After an SDK error the plugin is not prepared or prefetched again in this process.
     */
    public boolean isForbidden() {
        return sdkError;
    }

    public boolean isNaviSdkReady() {
        INaviCallback impl = naviImpl;
        return impl != null && pluginStatus == MtNaviConst.ComponentStatus.SUCCESS_SDK_INITED && impl.isNaviSdkReady();
    }

    public String getNaviPluginVersion() {
        INaviCallback impl = naviImpl;
        return impl == null ? "" : impl.getNaviPluginVersion();
    }

    public void tryCatchReport(String msg) {
        INaviCallback impl = naviImpl;
        if (impl != null) {
            impl.tryCatchReport(msg);
        } else {
            LoganProxy.w("Shadow-MtNavi-" + TAG + " tryCatchReport: " + msg, 3);
        }
    }

    public void addDestroyNaviListener(INaviDestroyListener listener) {
        this.destroyListener = listener;
    }

    public void clearDestroyNaviListener() {
        this.destroyListener = null;
    }

    /**
     * The hash codes of the light navigators that a navigation can be handed to, in the order they
     * came; empty when there are none.
     */
    public List<String> getLightNavigatorHashCodes() {
        synchronized (lightNavigators) {
            return new ArrayList<>(lightNavigators.keySet());
        }
    }

    /**
     * Hands a navigation to the light navigator with the given hash code, in the mini-program
     * container: after the location permission and the privacy prompt, as a navigation starts.
     */
    public void transferToNaviMSC(Activity activity, String token, ApiClass.StartNaviParams params, String tag, Map extras) {
        checkLocatePermission(activity, new MtNaviManager$22(this, activity, token, params, tag, extras, false));
    }

    /**
     * Success when the app may read the precise location, else failure.
     */
    void checkLocatePermission(Activity activity, DialogUtil.EnterNaviCallBack callBack) {
        if (activity != null && ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            callBack.onSuccess();
        } else {
            callBack.onFail();
        }
    }

    /**
     * The light navigator with the token takes the navigation's parameters and the caller's tag;
     * without one, the transfer is only logged.
     */
    void transferToNaviMSCInternal(Activity activity, String token, ApiClass.StartNaviParams params, String tag, Map extras, boolean flag) {
        ILightNavigator navigator;
        synchronized (lightNavigators) {
            navigator = token == null ? null : lightNavigators.get(token);
        }
        if (navigator == null) {
            LoganProxy.w("Light-MtNavi-" + TAG + " transferToNaviMSC fail, no light navigator: " + token, 3);
            return;
        }
        navigator.bindMSC(params, tag);
    }
}
