/*
 * Holds process-wide live-streaming engine state (application context, config, license providers,
 * type flags) in a lazily created singleton and prepares engines before use. init stores the
 * context and config, initialises EngineHornSelector, and then reads an A/B group value from
 * ABAreanTestManager. One group value runs preloadEngines with TYPE_KS. Another runs
 * preloadSoLibraries, which gets each selector by reflection and preloads its native libraries;
 * preloadEngines(TYPE_TX) then runs from the completion callback. initEngine and isEngineReady
 * both need init to have succeeded first, because they require a non-null context. Each calls
 * engine.setup with the provider from buildInitProvider, whose license wrappers read the provider
 * fields when they are called.
 */
package com.sankuai.meituan.mtlive.core;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.dianping.networklog.Logan;
import com.meituan.android.common.sniffer.Sniffer;
import com.sankuai.common.utils.CollectionUtils;
import com.sankuai.common.utils.ProcessUtils;
import com.sankuai.meituan.mtlive.core.arena.ABAreanTestManager;
import com.sankuai.meituan.mtlive.core.arena.ArenaConstants;
import com.sankuai.meituan.mtlive.core.log.LogUtils;
import com.sankuai.meituan.mtlive.core.utils.ExceptionUitl;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MTLiveEngineEx {
    /**
     * The three license providers are read lazily by the wrappers that buildInitProvider installs.
     * A provider left null makes its wrapper return empty strings for both URL and key.
     */
    private ILiveLicenseProvider liveLicenseProvider;
    private ILiveLicenseProvider playLicenseProvider;
    private ILiveLicenseProvider pushLicenseProvider;
    private static final String logTag = "MTLiveEngineEx";
    private static final int loganTypeSuccess = 1;
    private static final int loganTypeFailure = 2;

    /**
     * initEngine relays the engine's init outcome to this callback. onFailure is also called
     * directly, before initEngine returns false, when the engine or context is missing.
     */
    public interface InitialCallback {
        void onSuccess();
        void onFailure();
    }

    /**
     * Selector classes are listed by fully qualified name and resolved later by createSelector. A
     * name that cannot be resolved is only logged, and that entry is skipped wherever the list is
     * walked.
     */
    private MTLiveEngineEx() {
                engineSelectorClasses = new ArrayList<>();
        engineSelectorClasses.add("com.sankuai.meituan.mtlive.player.library.MTPlayerEngineSelector");
            }

    /**
     * Holder idiom: class initialization creates INSTANCE once, on the first getInstance call,
     * with no explicit locking.
     */
    private static class InitialHandler{
        private static final MTLiveEngineEx INSTANCE = new MTLiveEngineEx();
    }

    public static MTLiveEngineEx getInstance(){
        return InitialHandler.INSTANCE;
    }

    /**
     * This is set to the application context by init. It stays null until then, and while it is
     * null initEngine and isEngineReady fail.
     */
    private Context context;
    /**
     * Starts at -1 and keeps that value until setEngineType is called; liveType likewise defaults
     * to TYPE_TX.
     */
    private int engineType  = -1;
    private int liveType = LiveConstants.TYPE_TX;
    private float scaleFactor;

    /**
     * Created on the first buildInitProvider call and reused after that; only its three license
     * wrappers are replaced on each call.
     */
    private LiveInitProvider initProvider;

    public void setPushLicenseProvider(ILiveLicenseProvider provider) {
        pushLicenseProvider = provider;
    }

    public void setLiveType(int liveType){
        this.liveType = liveType;
    }

    public void setEngineType(int type) {
        this.engineType = type;
    }

    public void setConfigFlag(int configFlag) {
        this.configFlag = configFlag;
    }

    public void setPreloadEnabled(boolean enabled){
       }
    public void setPreviewEnabled(boolean enabled){
       }

    void setScaleFactor(float scaleFactor) {
        this.scaleFactor = scaleFactor;
    }

    public void setPlayLicenseProvider(ILiveLicenseProvider provider) {
        playLicenseProvider = provider;
    }

    public Context getContext() {
        return this.context;
    }

    public int getLiveType() {
        return liveType;
    }

    public int getEngineType() {
        return engineType;
    }

    public int getConfigFlag() {
        return configFlag;
    }

    public float getScaleFactor() {
        return scaleFactor;
    }

    public boolean isForceTxEnabled() {
        return   false;
    }

    public boolean isForceRiverRunEnabled() {
        return  false;
    }

    private static final String soLogTag = "MTLiveEngineEx_So";

    /**
     * Preloading needs a non-null context. The engine readiness check runs only from
     * onPreloadCompleted, so it happens after the selector reports that its libraries are loaded.
     * Failures thrown synchronously by preloadSo are logged at level 2 and reported.
     */
    private void preloadSelector(EngineSelector selector) {
        if (engineSelectorClasses != null && selector instanceof EngineSelector) {
            if (context != null) {
                try {
                    selector.preloadSo(context, new EngineSelector.IPreloadCallback() {
                        @Override
                        public void onPreloadFailed() {
                            Logan.w(soLogTag + "onPreloadFailed", 2);
                        }

                        @Override
                        public void onPreloadCompleted() {
                            Logan.w(soLogTag + "onPreloadCompleted", 1);
                            // This runs preloadEngines over every registered selector, not only
                            // the one that finished, and that happens each time a selector
                            // completes.
                            preloadEngines(LiveConstants.TYPE_TX);
                            Logan.w(soLogTag + "onPreloadEngineTXCompleted", 1);
                        }
                    });
                } catch (Throwable t) {
                    Logan.w(t.getMessage(), 2);
                    ExceptionUitl.reportThrowable(t);
                }
                // Returning here keeps the failure log below for the case where no preload was
                // attempted.
                return;
            }
        }
        // This is reached when the selector list or the context is null, or when the selector
        // itself is null.
        Logan.w(soLogTag + "preEngineSelector" + engineSelectorClasses, 2);

    }

    /**
     * The parameter shadows the engineType field, so the caller's value (TX or KS) is passed to
     * each selector. For each class name, the singleton is fetched, initData runs, and then
     * preCheckEngineReady runs. An Exception from any selector is reported and skips the selectors
     * after it.
     */
    private void preloadEngines(int engineType) {
        try {
            LogUtils.recordLiveCoreLog("MTLiveBugFix", "needSoPreload");
            for (String selectorClassName : engineSelectorClasses) {
                LogUtils.recordLiveCoreLog("MTLiveBugFix", "start load so");
                Object obj = createSelector(selectorClassName);
                if (obj instanceof EngineSelector) {
                    EngineSelector selector = (EngineSelector) obj;
                    LogUtils.recordLiveCoreLog("MTLiveBugFix", selectorClassName + " initData");
                    // initData is called on every pass here, whereas preloadSoLibraries calls it
                    // only when getData() returns null.
                    selector.initData();
                    LogUtils.recordLiveCoreLog("MTLiveBugFix", selectorClassName + " preCheckEngineReady");
                    selector.preCheckEngineReady(context, engineType);
                }
            }
        } catch (Exception ex) {
            ExceptionUitl.reportThrowable(ex);
        }
    }

    private final String engineKey = "liveEngine";
    private final String forceTxKey = "pusherForceUseTX";
    private final String forceRiverRunKey = "pusherForceUseRiverRun";
    /**
     * The constructor fills this list. preloadEngines, preloadSoLibraries and getSelectorConfigs
     * each iterate it in insertion order.
     */
    private List<String> engineSelectorClasses;

    // Selectors are singletons obtained through their static getInstance()
    private Object createSelector(String selectorClassName) {
        // A null name returns null. A missing class, a missing getInstance, or a failed invocation
        // is caught, logged and returned as null, so callers' instanceof checks skip that entry.
        if (selectorClassName != null) {
            try {
                Class<?> selectorClazz = Class.forName(selectorClassName);
                Method getInstance = selectorClazz.getDeclaredMethod("getInstance");
                // setAccessible lets a non-public getInstance be called; invoke(null) works
                // because the method is static.
                getInstance.setAccessible(true);
                return getInstance.invoke(null);
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(logTag, "createLivePushConfig: " + e);
            }
        }
        return null;
    }

    private int configFlag = -1;

    public void setLiveLicenseProvider(ILiveLicenseProvider provider) {
        liveLicenseProvider = provider;
    }

    private MTLiveConfigEx config;

    /**
     * The method first checks for a context and a non-empty selector list. For each selector it
     * makes sure the data is initialised, skips the selector if the TX engine is already ready,
     * and otherwise hands it to preloadSelector.
     */
    private void preloadSoLibraries() {
        if (context == null) {
            Logan.w(soLogTag + "context is null", 2);
            return;
        }
        if (CollectionUtils.isEmpty(engineSelectorClasses)) {
            Logan.w(soLogTag + engineSelectorClasses, 2);
            return;
        }
        try {
            for (String selectorClassName : engineSelectorClasses) {
                Object selectorObject = createSelector(selectorClassName);
                if (!(selectorObject instanceof EngineSelector)) {
                    Logan.w(soLogTag + selectorObject, 2);
                    continue;
                }
                EngineSelector selector = (EngineSelector) selectorObject;
                if (selector.getData() == null) {
                    selector.initData();
                }
                // A selector whose TX engine is already ready is logged at level 1 and is not
                // preloaded again.
                if (selector.isTxEngineReady()) {
                    Logan.w(soLogTag + "selector.isTxEngineReady()", 1);
                    continue;
                }
                // The selector is preloaded right away, inside this loop.
                preloadSelector(selector);
            }
        } catch (Throwable t) {
            // Any Throwable ends the loop, so selectors after the failing one are not preloaded on
            // this call.
            ExceptionUitl.reportThrowable(t);
        }
    }

    /**
     * Null arguments return silently and leave earlier state unchanged. Being synchronized with
     * initEngine and isEngineReady means those methods see a consistent context and config.
     */
    public synchronized void init(Context context, MTLiveConfigEx config) {
        if (context == null || config == null) {
            return;
        }
        // Only the application-scoped context is kept, not the caller's context.
        this.context = context.getApplicationContext();
        this.config = config;
                EngineHornSelector.getInstance().init();
        LogUtils.recordLiveCoreLog("MTLiveBugFix", "init");
                // ABAreanTestManager builds its items only on its first getInstance call, so this
                // context matters only when init is that first call. A missing item yields null,
                // which the constant-first equals calls below handle.
                String preinitEngineValue = ABAreanTestManager.getInstance(context).getGroupValue(ArenaConstants.ABEngineConstants.preinitEngineKey);
        // For example, "ab_arena_init_test_with_ks" runs preloadEngines(TYPE_KS) and
        // "ab_arena_init_test_with_tx" runs preloadSoLibraries. Any other value, such as
        // "ab_arena_init_test" or null, preloads nothing.
        if (ArenaConstants.ABEngineConstants.initTestWithKsKey.equals(preinitEngineValue)) {
            preloadEngines(LiveConstants.TYPE_KS);
        }

        if (ArenaConstants.ABEngineConstants.initTestWithTxKey.equals(preinitEngineValue)) {
            LogUtils.recordLiveCoreLog(soLogTag, "preload_start");
            preloadSoLibraries();
            LogUtils.recordLiveCoreLog(soLogTag, "preload_end");
        }
    }

    
    /**
     * setup must come before init so the engine receives the context and license providers. The
     * return value is engine.init's own result, and callback relays tolerate a null
     * initialCallback.
     */
    public synchronized boolean initEngine(ILiveEngine engine,final InitialCallback initialCallback) {
        if (engine != null && context != null) {
            engine.setup(context, buildInitProvider());
            return engine.init(new ILiveEngine.InitCallback() {
                @Override
                public void onSuccess() {
                    if(initialCallback != null) {
                        initialCallback.onSuccess();
                    }
                }
                @Override
                public void onFailure() {
                    if(initialCallback != null) {
                        initialCallback.onFailure();
                    }
                }
            });
        }
        // With both values missing, the message reads "checkEngine: error context == null engine
        // == null".
        LogUtils.reportLogMessage("checkEngine: error " + (context == null ? "context == null" : "") + " " + (engine == null ? "engine == null" : ""));
        if( initialCallback != null) {
            initialCallback.onFailure();
        }
        return false;
    }

    /**
     * This goes through the same setup as initEngine before querying readiness. When either value
     * is missing, diagnostics including the process name are logged and false is returned.
     */
    public synchronized boolean isEngineReady(ILiveEngine engine) {
        if (engine != null && context != null) {
            engine.setup(context, buildInitProvider());
            return engine.isEngineReady();
        } else {
            // The try/catch keeps a failure while gathering diagnostics from escaping, and the
            // report that follows still runs.
            try {
                LogUtils.logMessage("MTLiveAsyncTask:isEngineReady" + "context is: " + context + "engine is: " + engine
                        + "isMainProcess" + ProcessUtils.isMainProcess(context) + "getProcess" + ProcessUtils.getCurrentProcessName());
                // The third argument names the null value: "contxt" when the context is null,
                // otherwise "engine".
                Sniffer.u("MTLiveAsyncTask:isEngineReady", "checkEngine", context == null ? "contxt" : "engine",
                        ProcessUtils.getCurrentProcessName());
            } catch (Throwable throwable) {
                LogUtils.logMessage("MTLiveAsyncTask:isEngineReady" + "throwable is " + (throwable == null ? "" : throwable.getMessage()));
            }
            LogUtils.reportLogMessage("isEngineReady: error " + (context == null ? "context == null" : "") + " " + (engine == null ? "liveEngine == null" : ""));
        }
        return false;
    }

    /**
     * The wrappers delegate to whatever provider field is set when they are called. Calling a
     * setter after buildInitProvider therefore still takes effect, and a null provider yields ""
     * for both URL and key.
     */
    LiveInitProvider buildInitProvider() {
        if (initProvider == null) {
            initProvider = new LiveInitProvider();
        }
        initProvider.setPlayLicenseProvider(new ILiveLicenseProvider() {

            @Override
            public String getLicenseUrl() {
                return playLicenseProvider == null ? "" : playLicenseProvider.getLicenseUrl();
            }

            @Override
            public String getLicenseKey() {
                return playLicenseProvider == null ? "" : playLicenseProvider.getLicenseKey();
            }
        });
        initProvider.setPushLicenseProvider(new ILiveLicenseProvider() {

            @Override
            public String getLicenseUrl() {
                return pushLicenseProvider == null ? "" : pushLicenseProvider.getLicenseUrl();
            }

            @Override
            public String getLicenseKey() {
                return  pushLicenseProvider == null ? "" : pushLicenseProvider.getLicenseKey();
            }
        });
        initProvider.setLiveLicenseProvider(new ILiveLicenseProvider() {
            @Override
            public String getLicenseUrl() {
                return liveLicenseProvider == null ? "" : liveLicenseProvider.getLicenseUrl();
            }

            @Override
            public String getLicenseKey() {
                return liveLicenseProvider == null ? "" : liveLicenseProvider.getLicenseKey();
            }
        });
        return initProvider;
    }

    public boolean isConfigEnabled() {
        // Before init stores a config, these accessors return false, 0 and "".
        return this.config != null ? this.config.isEnabled() : false;
    }

    public int getConfigIntValue() {
        return this.config != null ? this.config.getIntValue() : 0;
    }

    public String getConfigStringValue() {
        return this.config != null ? this.config.getStringValue() : "";
    }

    /**
     * Builds a fresh map by merging each selector's getConfigMap. A later selector overwrites
     * duplicate keys from an earlier one, and empty or unresolvable class names are skipped.
     */
    public Map<String, String> getSelectorConfigs() {
        Map<String, String> selectorConfig = new HashMap<>();
        for (String selectorClassName : this.engineSelectorClasses) {
            if (TextUtils.isEmpty(selectorClassName)) {
                continue;
            }
            Object selectorObject = createSelector(selectorClassName);
            if(!(selectorObject instanceof EngineSelector)) {
                continue;
            }
            EngineSelector selector = (EngineSelector)selectorObject;
            selectorConfig.putAll(selector.getConfigMap());
        }
        return selectorConfig;
    }
}
