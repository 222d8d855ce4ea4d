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
import androidx.fragment.app.Fragment;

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
import com.meituan.sankuai.navisdk.shadow.proxy.OneMapProxy;
import com.meituan.sankuai.navisdk.shadow.util.DialogUtil;
import com.meituan.sankuai.navisdk.shadow.util.EmptyDebugProvider;
import com.meituan.sankuai.navisdk.shadow.util.MtNaviManagerHelper;

import java.util.ArrayList;
import java.util.HashMap;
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
    volatile INaviCallback mNaviCallbackImpl;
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
     * their hash codes. The plugin that provides light navigation registers them; this app holds no
     * light navigator and nothing that registers one, so here there are none.
     */
    private final Map<String, ILightNavigator> lightNavigators = new LinkedHashMap<>();
    /**
     * The route the user picked before starting (a navigation with isSelectRouteToNavi), handed to
     * the navigation before it opens; dropped once it has opened.
     */
    ApiClass.NaviRouteData mRouteData;
    /**
     * Whether {@link #calculateRouteListener} is registered with the navigation.
     */
    boolean isCalListenerRegister;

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
        final Context context = this.context;
        final long startTime = System.currentTimeMillis();
        // Handles the download result. On success the plugin is loaded. startTime is kept so that
        // every stage reports the time from the same start.
        PluginManager.getInstance().downloadPluginAsync(context, new IActionResultListener() {
            @Override
            public void onSuccess() {
                // This uses getContext(). The captured context is used only later, for init.
                PluginManager.getInstance().loadPlugin(getContext(), new IActionResultListener() {
                    @Override
                    public void onSuccess() {
                        // Init runs on mHandler, not on the thread that delivered the load result.
                        mHandler.post(() -> initNaviAndReport(context, startTime));
                    }

                    private void initNaviAndReport(Context context, long startTime) {
                        try {
                            // Any Exception from init or reporting is counted as a load failure in the "init"
                            // stage.
                            initNaviWhenPluginReady(context, MtNaviDynDataHolder.infoProviderForNaviInit);
                            long cur = System.currentTimeMillis();
                            List<Float> value = new ArrayList<>();
                            // Milliseconds since startTime as a float. For example, a start of 1000 and a current
                            // time of 1450 give 450.0.
                            value.add(Float.valueOf((float) (cur - startTime)));
                            Map<String, String> tags = new HashMap<>();
                            // Records whether the plugin was downloaded from remote.
                            tags.put("isDownloadRemote", String.valueOf(PluginManager.getInstance().isDownloadFromRemote()));
                            PluginManager.getInstance().report("mt_navi_bundle_load_success", value, tags, null);
                        } catch (Exception ex) {
                            LoganProxy.w("Shadow-MtNavi-MtNaviManager initNaviWhenPluginReady() fail:" + ex.getMessage(), 3);
                            long cur2 = System.currentTimeMillis();
                            List<Float> value2 = new ArrayList<>();
                            value2.add(Float.valueOf((float) (cur2 - startTime)));
                            PluginManager.getInstance().reportError("mt_navi_bundle_load_fail", ex.getMessage(), "init", value2);
                            MtNaviDynDataHolder.handleFail(TAG, MtNaviConst.ComponentStatus.SDK_INITED_FAILURE, "init navi fail: " + ex.getMessage());
                        }
                    }

                    @Override
                    public void onFailure(String msg) {
                        long cur = System.currentTimeMillis();
                        List<Float> value = new ArrayList<>();
                        value.add(Float.valueOf((float) (cur - startTime)));
                        // The stage "loadPlugin" separates this failure from "download" and "init".
                        PluginManager.getInstance().reportError("mt_navi_bundle_load_fail", msg, "loadPlugin", value);
                    }
                });
            }

            @Override
            public void onFailure(String msg) {
                long cur = System.currentTimeMillis();
                List<Float> value = new ArrayList<>();
                value.add(Float.valueOf((float) (cur - startTime)));
                // Download failure, reported with the milliseconds elapsed since startTime.
                PluginManager.getInstance().reportError("mt_navi_bundle_load_fail", msg, "download", value);
            }
        });
    }

    /**
     * Called once the plugin is loaded: hands the host's info to the plugin's navigation, which
     * reports back through the shared result publisher.
     */
    void initNaviWhenPluginReady(Context context, InfoProvider infoProvider) {
        INaviCallback impl = mNaviCallbackImpl;
        if (impl == null) {
            MtNaviDynDataHolder.handleFail(TAG, MtNaviConst.ComponentStatus.SDK_INITED_FAILURE, "no navi impl");
            return;
        }
        impl.initNavi(context, infoProvider, MtNaviDynDataHolder.getResultPublisher());
    }

    public void setNaviImpl(INaviCallback naviImpl) {
        this.mNaviCallbackImpl = naviImpl;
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
        INaviCallback impl = mNaviCallbackImpl;
        return impl != null && pluginStatus == MtNaviConst.ComponentStatus.SUCCESS_SDK_INITED && impl.isNaviSdkReady();
    }

    public String getNaviPluginVersion() {
        INaviCallback impl = mNaviCallbackImpl;
        return impl == null ? "" : impl.getNaviPluginVersion();
    }

    public void tryCatchReport(String msg) {
        INaviCallback impl = mNaviCallbackImpl;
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
     * The host's route listener for a navigation it is about to start; it is removed again when
     * the navigation opens.
     */
    public void addCalculateRouteListener(ShadowNaviCalculateRouteListener listener) {
        INaviCallback impl = mNaviCallbackImpl;
        if (impl == null || listener == null) {
            return;
        }
        calculateRouteListener = listener;
        impl.addCalculateRouteListener(listener);
        isCalListenerRegister = true;
    }

    void removeCalculateRouteListener(ShadowNaviCalculateRouteListener listener) {
        INaviCallback impl = mNaviCallbackImpl;
        if (impl != null) {
            impl.removeCalculateRouteListener(listener);
        }
        if (listener == calculateRouteListener) {
            calculateRouteListener = null;
        }
    }

    /**
     * The route the user picked, for a navigation started with isSelectRouteToNavi.
     */
    public void setRouteData(ApiClass.NaviRouteData routeData) {
        mRouteData = routeData;
    }

    /**
     * Hands the picked route to the navigation; true when it took it (code 0).
     */
    boolean setImplRouteData(ApiClass.NaviRouteData routeData) {
        INaviCallback impl = mNaviCallbackImpl;
        return impl != null && routeData != null && impl.setRouteData(routeData) == 0;
    }

    /**
     * The navigation reports through the custom callback once its page has rendered.
     */
    void registerImplRenderFinishListener() {
        ICustomNaviCallback custom = customNaviImpl;
        if (custom == null) {
            return;
        }
        custom.invokeASyncMethod(ICustomNaviCallback.MethodType.METHOD_TYPE_3, new ICustomNaviCallback.IActionCallbackListener());
    }

    /**
     * A navigation page that is still open (it registered its destroy listener) is a second
     * navigation: the user is asked to end it; agreed, the page closes and the picked route is
     * handed on again before the new one starts. With no page open, the check passes.
     */
    void checkSecondNavi(Activity activity, String pointName, boolean setRouteData, DialogUtil.EnterNaviCallBack callBack) {
        if (destroyListener == null) {
            callBack.onSuccess();
            return;
        }
        DialogUtil.showSecondNaviDialog(activity, pointName, new DialogUtil.EnterNaviCallBack() {
            @Override
            public void onSuccess() {
                // Success proceeds only through destroyListener. Clearing it makes each registered
                // listener fire at most once.
                if (destroyListener != null) {
                    LoganProxy.w("Shadow-MtNavi-MtNaviManager destroyNaviActivity", 3);
                    destroyListener.onDestroy(new Runnable() {
                        @Override
                        public void run() {
                            // Route data is applied before callback.onSuccess, so the next step runs with it set.
                            if (setRouteData) {
                                setImplRouteData(mRouteData);
                            }
                            callBack.onSuccess();
                        }
                    });
                    destroyListener = null;
                }
            }

            @Override
            public void onFail() {
                callBack.onFail();
            }
        });
    }

    /**
     * A navigation on a picked route needs that route: the navigation must take it. Otherwise the
     * navigation plans its own route and the check passes.
     */
    void checkCalculateStatus(Activity activity, boolean isSelectRouteToNavi, DialogUtil.EnterNaviCallBack callBack) {
        if (!isSelectRouteToNavi || setImplRouteData(mRouteData)) {
            callBack.onSuccess();
        } else {
            callBack.onFail();
        }
    }

    /**
     * Starts navigation: location permission, privacy prompt, a second navigation, the picked
     * route; then the navigation page opens. Any failure stops the chain and is reported once to
     * resultListener, if one is set.
     */
    public void startNavi(final Activity activity, final ApiClass.StartNaviParams params, @Nullable final IActionResultListener resultListener) {
        checkLocatePermission(activity, new DialogUtil.EnterNaviCallBack() {
            @Override
            public void onSuccess() {
                MtNaviManagerHelper.requestEnterNavi(activity, new DialogUtil.EnterNaviCallBack() {
                    @Override
                    public void onSuccess() {
                        // Acceptance is stored before the later checks, so it stays set even if they fail.
                        MtNaviManagerHelper.setAcceptPrivacyAgreement();
                        // params.endPoint must be non-null here.
                        checkSecondNavi(activity, params.endPoint.mPointName, params.isSelectRouteToNavi, new DialogUtil.EnterNaviCallBack() {
                            @Override
                            public void onSuccess() {
                                checkCalculateStatus(activity, params.isSelectRouteToNavi, new DialogUtil.EnterNaviCallBack() {
                                    @Override
                                    public void onFail() {
                                        LoganProxy.w("Shadow-MtNavi-MtNaviManager start navi fail, reason:cal status", 3);
                                        if (resultListener != null) {
                                            resultListener.onFailure("check calculate status fail");
                                        }
                                    }

                                    @Override
                                    public void onSuccess() {
                                        // The flag is cleared along with the removal, so the shared listener is never removed
                                        // twice.
                                        if (isCalListenerRegister) {
                                            removeCalculateRouteListener(MtNaviManager.calculateRouteListener);
                                            isCalListenerRegister = false;
                                        }
                                        registerImplRenderFinishListener();
                                        INaviCallback impl = mNaviCallbackImpl;
                                        if (impl == null) {
                                            LoganProxy.w("Shadow-MtNavi-MtNaviManager start navi fail, reason:no navi impl", 3);
                                            if (resultListener != null) {
                                                resultListener.onFailure("no navi impl");
                                            }
                                            return;
                                        }
                                        impl.openNavi(activity, params, resultListener);
                                        // Route data is dropped once openNavi has been called.
                                        mRouteData = null;
                                    }
                                });
                            }

                            @Override
                            public void onFail() {
                                // A failure here ends the chain, and resultListener is told at most once.
                                LoganProxy.w("Shadow-MtNavi-MtNaviManager start navi fail, reason:second navi", 3);
                                if (resultListener != null) {
                                    resultListener.onFailure("check second navi fail");
                                }
                            }
                        });
                    }

                    @Override
                    public void onFail() {
                        LoganProxy.w("Shadow-MtNavi-MtNaviManager start navi fail, reason:privacy, engine mode:" + params.engineMode, 3);
                        if (resultListener != null) {
                            resultListener.onFailure("check privacy fail");
                        }
                    }
                });
            }

            @Override
            public void onFail() {
                LoganProxy.w("Shadow-MtNavi-MtNaviManager start navi fail, reason:locate", 3);
                if (resultListener != null) {
                    resultListener.onFailure("check locate permission fail");
                }
            }
        });
    }

    /**
     * As {@link #startNavi}, for the unified map: plugins older than 0.42.129 open it through
     * OneMapProxy; newer ones open it themselves, falling back to OneMapProxy.
     */
    public void startNaviUniMap(final Activity activity, final ApiClass.StartNaviParams params, @Nullable final IActionResultListener resultListener) {
        checkLocatePermission(activity, new DialogUtil.EnterNaviCallBack() {
            @Override
            public void onSuccess() {
                MtNaviManagerHelper.requestEnterNavi(activity, new DialogUtil.EnterNaviCallBack() {
                    @Override
                    public void onSuccess() {
                        // Acceptance is stored before the later checks, so it stays set even if they fail.
                        MtNaviManagerHelper.setAcceptPrivacyAgreement();
                        // params.endPoint must be non-null here.
                        checkSecondNavi(activity, params.endPoint.mPointName, params.isSelectRouteToNavi, new DialogUtil.EnterNaviCallBack() {
                            @Override
                            public void onSuccess() {
                                checkCalculateStatus(activity, params.isSelectRouteToNavi, new DialogUtil.EnterNaviCallBack() {
                                    @Override
                                    public void onFail() {
                                        LoganProxy.w("Shadow-MtNavi-MtNaviManager start navi fail, reason:cal status", 3);
                                        if (resultListener != null) {
                                            resultListener.onFailure("check calculate status fail");
                                        }
                                    }

                                    @Override
                                    public void onSuccess() {
                                        if (isCalListenerRegister) {
                                            removeCalculateRouteListener(MtNaviManager.calculateRouteListener);
                                            isCalListenerRegister = false;
                                        }
                                        registerImplRenderFinishListener();
                                        // Plugins older than 0.42.129 always go through OneMapProxy. Newer ones try
                                        // mNaviCallbackImpl first.
                                        if (PluginManager.getInstance().isCurrentVersionOlderThan("0.42.129")) {
                                            OneMapProxy.openNaviUniMapOnPluginLoadedSuccess(activity, params, resultListener);
                                        } else {
                                            // Any Throwable from openNavi, including Errors, is logged. The code then falls back
                                            // to OneMapProxy with the same arguments.
                                            try {
                                                mNaviCallbackImpl.openNavi(activity, params, resultListener);
                                            } catch (Throwable ex) {
                                                LoganProxy.w("Shadow-MtNavi-MtNaviManagermtnavi 跳转导航页() fail " + ex.getMessage(), 3);
                                                OneMapProxy.openNaviUniMapOnPluginLoadedSuccess(activity, params, resultListener);
                                            }
                                        }
                                        // This runs on every path, including after the fallback.
                                        mRouteData = null;
                                    }
                                });
                            }

                            @Override
                            public void onFail() {
                                // A failure here ends the chain, and resultListener is told at most once.
                                LoganProxy.w("Shadow-MtNavi-MtNaviManager start navi fail, reason:second navi", 3);
                                if (resultListener != null) {
                                    resultListener.onFailure("check second navi fail");
                                }
                            }
                        });
                    }

                    @Override
                    public void onFail() {
                        LoganProxy.w("Shadow-MtNavi-MtNaviManager start navi fail, reason:privacy, engine mode:" + params.engineMode, 3);
                        if (resultListener != null) {
                            resultListener.onFailure("check privacy fail");
                        }
                    }
                });
            }

            @Override
            public void onFail() {
                LoganProxy.w("Shadow-MtNavi-MtNaviManager start navi fail, reason:locate", 3);
                if (resultListener != null) {
                    resultListener.onFailure("check locate permission fail");
                }
            }
        });
    }

    /**
     * As {@link #startNavi}, with the navigation page's result going to the fragment, if one is
     * given, else to the activity, under requestCode.
     */
    public void startNaviForResult(final Activity activity, @Nullable final Fragment fragment, final ApiClass.StartNaviParams params, @Nullable final IActionResultListener listener, final int requestCode) {
        checkLocatePermission(activity, new DialogUtil.EnterNaviCallBack() {
            @Override
            public void onSuccess() {
                // The privacy prompt runs only after the location check succeeds, so both checks must pass
                // before navigation starts.
                MtNaviManagerHelper.requestEnterNavi(activity, new DialogUtil.EnterNaviCallBack() {
                    @Override
                    public void onSuccess() {
                        // Acceptance is recorded before the second-navi check starts.
                        MtNaviManagerHelper.setAcceptPrivacyAgreement();
                        // endPoint must be non-null here. A node built with the two-argument constructor passes a
                        // null name.
                        String pointName = params.endPoint.mPointName;
                        checkSecondNavi(activity, pointName, params.isSelectRouteToNavi, new DialogUtil.EnterNaviCallBack() {
                            @Override
                            public void onSuccess() {
                                checkCalculateStatus(activity, params.isSelectRouteToNavi, new DialogUtil.EnterNaviCallBack() {
                                    @Override
                                    public void onFail() {
                                        LoganProxy.w("Shadow-MtNavi-MtNaviManager start navi fail, reason:cal status", 3);
                                        if (listener != null) {
                                            listener.onFailure("check calculate status fail");
                                        }
                                    }

                                    @Override
                                    public void onSuccess() {
                                        // The flag is cleared along with the removal, so the shared listener is never removed
                                        // twice.
                                        if (isCalListenerRegister) {
                                            removeCalculateRouteListener(MtNaviManager.calculateRouteListener);
                                            isCalListenerRegister = false;
                                        }
                                        registerImplRenderFinishListener();
                                        // When the fragment is set, it is used instead of activity. params, listener and
                                        // requestCode are passed either way.
                                        INaviCallback impl = mNaviCallbackImpl;
                                        if (impl == null) {
                                            LoganProxy.w("Shadow-MtNavi-MtNaviManager start navi fail, reason:no navi impl", 3);
                                            if (listener != null) {
                                                listener.onFailure("no navi impl");
                                            }
                                            return;
                                        }
                                        if (fragment != null) {
                                            impl.openNaviForResult(fragment, params, listener, requestCode);
                                        } else {
                                            INaviCallback callback = impl;
                                            callback.openNaviForResult(activity, params, listener, requestCode);
                                        }
                                        // Cleared after either open call.
                                        mRouteData = null;
                                    }
                                });
                            }

                            @Override
                            public void onFail() {
                                // A failure here ends the chain, and listener is told at most once.
                                LoganProxy.w("Shadow-MtNavi-MtNaviManager start navi fail, reason:second navi", 3);
                                if (listener != null) {
                                    listener.onFailure("check second navi fail");
                                }
                            }
                        });
                    }

                    @Override
                    public void onFail() {
                        LoganProxy.w("Shadow-MtNavi-MtNaviManager start navi fail, reason:privacy, engine mode:" + params.engineMode, 3);
                        // The listener is optional. With a null listener the failure is only logged.
                        if (listener != null) {
                            listener.onFailure("check privacy fail");
                        }
                    }
                });
            }

            @Override
            public void onFail() {
                // This message names the location check, which tells a location failure apart from the
                // privacy failure logged above.
                LoganProxy.w("Shadow-MtNavi-MtNaviManager start navi fail, reason:locate", 3);
                // The listener may be null, in which case the failure is only logged.
                if (listener != null) {
                    listener.onFailure("check locate permission fail");
                }
            }
        });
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
    public void transferToNaviMSC(final Activity activity, final String token, final ApiClass.StartNaviParams params, final String tag, final Map extras) {
        final boolean flag = false;
        // Starts transferToNaviMSC in this order: locate check, privacy check, then the internal transfer.
        // The arguments are held unchanged for that final call. Failures at either check are logged only.
        checkLocatePermission(activity, new DialogUtil.EnterNaviCallBack() {
            @Override
            public void onSuccess() {
                // Reached only once the locate check has passed.
                MtNaviManagerHelper.requestEnterNavi(activity, new DialogUtil.EnterNaviCallBack() {
                    @Override
                    public void onSuccess() {
                        // Acceptance is stored before the transfer, so it stays set even if the transfer fails.
                        MtNaviManagerHelper.setAcceptPrivacyAgreement();
                        transferToNaviMSCInternal(activity, token, params, tag, extras, flag);
                    }

                    @Override
                    public void onFail() {
                        LoganProxy.w("Light-MtNavi-MtNaviManager transferToNaviMSC fail, reason:privacy, engine mode:" + params.engineMode, 3);
                    }
                });
            }

            @Override
            public void onFail() {
                LoganProxy.w("Light-MtNavi-MtNaviManager transferToNaviMSC fail, no locate permission", 3);
            }
        });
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
