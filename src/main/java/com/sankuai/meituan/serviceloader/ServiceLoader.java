/*
 * Keeps a fixed, in-code registry that maps an interface's fully qualified name to a table of
 * string keys and implementation class names, and turns lookups in it into instances or
 * ServiceCreator objects. ensureLoaded builds the registry once, lazily, under the class lock, so
 * every public lookup works whether or not init ran first. init and initAsync only add an error
 * listener and an application Context, whose class loader is later used to load implementations.
 * Lookups go through findServices, which narrows a table to one key or returns it whole, and
 * createServices then instantiates each class name through InstanceCreator, reporting and skipping
 * failures. disableService records implementation names in the separate ignoredServices table, and
 * the async methods share one lazily created background executor.
 */
package com.sankuai.meituan.serviceloader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.sankuai.android.jarvis.Jarvis;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

/**
 * 服务加载器
 */
@SuppressWarnings({"rawtypes", "unchecked", "deprecation"})
public class ServiceLoader {

    // Receives failures from loading the registry and from creating instances. reportError calls
    // it on whatever thread hit the failure, so after initAsync or loadAsync a listener may run on
    // the background executor thread.
    public interface OnErrorListener {
        void onError(Throwable throwable);
    }

    // Implementation class names marked as disabled, each mapped to Void.class, which serves only
    // as a presence marker. Filled by loadIgnoredServices and disableService, and package-private,
    // so other classes in this package can read it. It is volatile so the table published by
    // ensureLoaded is visible to every thread.
    static volatile Map<String, Object> ignoredServices;
    // Stays null until setContext receives a usable context; while it is null, getClassLoader
    // falls back to this class's own loader.
    private static Context appContext;
    // Created on the first runAsync call and never shut down in this class; runAsync's class lock
    // guards its creation.
    private static ExecutorService executor;
    // Interface name to a table of key to implementation class name. Null only before ensureLoaded
    // has run; afterwards it is never null, because a table that was never assigned is replaced by
    // an empty map. volatile so that readers outside the lock see the published reference.
    private static volatile Map<String, Map<String, String>> serviceMap;
    // Only overwritten with non-null listeners through init, so a later init(context, null) keeps
    // the earlier listener. reportError copies it to a local before use.
    private static OnErrorListener errorListener;
    // Set true at the end of ensureLoaded even when loading threw, so a failed load is not
    // retried. volatile so that isInitialized, which reads it without the lock, sees the value
    // written under the lock.
    private static volatile boolean initialized;

    // Instantiates every implementation registered for cls, or only the one under packageName when
    // that is non-empty, with no constructor arguments. The (Object[]) null cast makes the varargs
    // parameter itself null, rather than a one-element array holding null.
    public static <T> List<T> loadServices(final Class<T> cls, final String packageName) {
        return createServices(cls, packageName, (Object[]) null);
    }

    // Reports whether ensureLoaded has finished, which is useful after initAsync because that load
    // runs on the background executor. It is also true after a load that failed and fell back to
    // empty tables.
    public static boolean isInitialized() {
        return initialized;
    }

    /**
     * 构建 ServiceCreator
     *
     * @param cls        cls
     * @param identifier identifier
     * @param <T>        T
     * @return ServiceCreator
     */
    public static <T> ServiceCreator<T> getCreator(Class<T> cls, String identifier) {
        // A null class cannot match any entry, so null is returned in place of a creator.
        if (cls == null) {
            return null;
        }
        // An empty identifier selects every implementation for the interface; a non-empty one
        // selects at most that single entry.
        Map<String, String> services = findServices(cls.getName(), identifier);
        // Also returns null when nothing matches, for example INetFactory with identifier "other".
        // With "kernel", the creator gets the one-entry INetFactoryImpl table and the class loader
        // that is current at this call, so a context set afterwards does not change that creator's
        // loader.
        if (!services.isEmpty()) {
            return new ServiceCreator<>(services, identifier, getClassLoader());
        }
        return null;
    }

    /**
     * 获取真正的Service的 classname
     *
     * @param cls        cls
     * @param packageKey packageKey
     * @return Map
     */
    private static Map<String, String> findServices(String cls, String packageKey) {
        // Forcing the load here lets lookups work even if init was never called; in that case the
        // registry loads with no context and no error listener.
        ensureLoaded();
        Map<String, String> map = serviceMap.get(cls);
        if (map == null || map.isEmpty()) {
            return Collections.emptyMap();
        }
        // With no packageKey, the registry's own inner table is returned, not a copy, so callers
        // must treat it as read-only; getServiceMap is the way to obtain a modifiable copy.
        if (TextUtils.isEmpty(packageKey)) {
            return map;
        }
        // Worked example: for "com.sankuai.meituan.kernel.net.INetFactory" with packageKey
        // "kernel", this yields "com.sankuai.meituan.kernel.net.impl.INetFactoryImpl" and a
        // one-entry map. An unknown key yields null, which TextUtils.isEmpty treats as empty, so
        // the result is an empty map.
        String className = map.get(packageKey);
        if (TextUtils.isEmpty(className)) {
            return Collections.emptyMap();
        }
        // Keys are only unique within one interface's table: "network" is registered under several
        // interfaces with different implementations, so the interface name must always narrow the
        // lookup first.
        return Collections.singletonMap(packageKey, className);
    }

    // A null errorListener leaves any earlier listener in place. A null context, or one without an
    // application context, leaves appContext unchanged. Calling init again is harmless because
    // ensureLoaded returns at once after the first load.
    public static void init(Context context, OnErrorListener errorListener) {
        if (errorListener != null) {
            ServiceLoader.errorListener = errorListener;
        }
        setContext(context);
        ensureLoaded();
    }

    // Holds the ServiceLoader class lock for the whole load, so concurrent first callers wait and
    // only one thread builds the tables.
    private static synchronized void ensureLoaded() {
        if (initialized) {
            return;
        }
        // A throw from either loader is wrapped, reported and then swallowed. A throw in
        // loadServiceMap also means loadIgnoredServices never runs.
        try {
            loadServiceMap();
            loadIgnoredServices();
        } catch (Throwable throwable) {
            reportError(new RuntimeException("ServiceLoader fail to load meta info.", throwable));
        }
        // Only a table that was never assigned is replaced. serviceMap is assigned before it is
        // filled, so a failure midway keeps whatever entries were already registered.
        if (serviceMap == null) {
            serviceMap = Collections.emptyMap();
        }
        if (ignoredServices == null) {
            ignoredServices = Collections.emptyMap();
        }
        // Written last, after both tables are non-null, so any thread that reads true through the
        // volatile flag also sees both tables.
        initialized = true;
    }

    // Creates the services off the calling thread and delivers them back on it through callback.
    // It takes the class lock only long enough to set up and submit the task, not for the creation
    // itself.
    @Deprecated
    public static synchronized <T> void loadAsync(final Class<T> cls, final String packageName, final Callback<T> callback, final Object... constructorArgs) {
        // new Handler() binds to the calling thread's Looper, so a thread without one is rejected
        // here, before any work is queued.
        if (Looper.myLooper() == null) {
            throw new RuntimeException("Thread lacks looper!");
        }
        // The Handler is made on the caller's thread, so the posted callback later runs on the
        // caller's Looper and not on the executor thread.
        final Handler h = new Handler();
        runAsync(new Runnable() {
            @Override
            public void run() {
                // Runs on the executor thread, so creation errors reach the error listener on that
                // thread. The resulting list is passed to callback even when it is empty.
                final List<T> services = createServices(cls, packageName, constructorArgs);
                h.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onLoaded(services);
                    }
                });
            }
        });
    }

    // Instantiates each registered class name for cls, narrowed to packageName when that is
    // non-empty. It passes constructorArgs and the current class loader to InstanceCreator. A null
    // class or no match gives an empty list, so the result is never null.
    @Deprecated
    public static <T> List<T> createServices(Class<T> cls, String packageName, Object... constructorArgs) {
        if (cls == null) {
            return Collections.emptyList();
        }
        Map<String, String> className = findServices(cls.getName(), packageName);
        if (className.isEmpty()) {
            return Collections.emptyList();
        }
        // Example: IPreDownload with no packageName matches two entries, "mrn" and "titansx", so
        // the list holds up to two instances. They come in the HashMap's iteration order, not in
        // the order they were registered.
        ArrayList<T> result = new ArrayList<>(className.size());
        ClassLoader loader = getClassLoader();
        for (Map.Entry<String, String> entry : className.entrySet()) {
            String serviceClass = entry.getValue();
            // Entries with an empty class name are skipped silently, without a report.
            if (TextUtils.isEmpty(serviceClass)) {
                continue;
            }
            // Because of erasure this cast is not checked at runtime. A registered class that does
            // not implement cls only fails later, where the caller uses the element as a T.
            T instance = (T) InstanceCreator.createInstance(loader, serviceClass, constructorArgs);
            // A null from InstanceCreator is reported with its key and class name, and that entry
            // is left out, so one bad entry does not stop the others from being created.
            if (instance == null) {
                reportError(new Exception("serviceloader fail to create instance for key=" + entry.getKey() + " className=" + serviceClass));
                continue;
            }
            result.add(instance);
        }
        return result;
    }

    // Reads the listener into a local once, so the null check and the call use the same value even
    // if init replaces it concurrently. With no listener set, the error is dropped.
    static void reportError(Throwable throwable) {
        OnErrorListener listener = errorListener;
        if (listener != null) {
            listener.onError(throwable);
        }
    }

    // Marks the implementation registered for cls under packageName as disabled by putting its
    // class name into ignoredServices; nothing is removed from serviceMap. A null class, an
    // unknown interface or a key without a class name makes this do nothing.
    public static void disableService(final Class<?> cls, final String packageName) {
        if (cls == null) {
            return;
        }
        // Loading happens before the lock is taken, so the tables exist inside it; the lock is
        // reentrant, so loading under it would also work.
        ensureLoaded();
        // The lock is the ServiceLoader class lock, the same one that ensureLoaded holds, so all
        // calls are serialized, whatever the interface.
        synchronized (ServiceLoader.class) {
            Map<String, String> map = serviceMap.get(cls.getName());
            if (map == null || map.size() == 0) {
                return;
            }
            // Unlike findServices, an empty packageName is not a wildcard here. It is looked up as
            // a literal key, so an empty or null name finds nothing unless such a key is
            // registered.
            String className = map.get(packageName);
            if (TextUtils.isEmpty(className)) {
                return;
            }
            // Void.class is only a marker, so disabling the same class twice just rewrites the
            // same entry.
            ignoredServices.put(className, Void.class);
        }
    }

    // Synchronized so that concurrent first callers create only one executor. Tasks from loadAsync
    // and initAsync all go to this executor.
    private static synchronized void runAsync(Runnable r) {
        if (executor == null) {
            executor = Jarvis.newSingleThreadExecutor("service_loader");
        }
        executor.submit(r);
    }

    public static Map<String, Map<String, String>> getServiceMap() {
        ensureLoaded();
        // Copies both levels into new HashMaps, so callers may change the result without touching
        // the registry. An empty registry yields an empty, modifiable map.
        Map<String, Map<String, String>> map = new HashMap<>();
        if (serviceMap == null || serviceMap.isEmpty()) {
            return map;
        }
        for (Map.Entry<String, Map<String, String>> entrySet : serviceMap.entrySet()) {
            Map<String, String> serviceName = new HashMap<>();
            // A null inner table becomes an empty map in the copy, and the interface name is kept
            // as a key.
            if (entrySet.getValue() != null) {
                serviceName.putAll(entrySet.getValue());
            }
            map.put(entrySet.getKey(), serviceName);
        }
        return map;
    }

    public static void setContext(Context context) {
        // Keeps the application context rather than the context passed in, so an Activity passed
        // here is not held in a static field. Null values are ignored and the previous context is
        // kept.
        if (context != null && context.getApplicationContext() != null) {
            appContext = context.getApplicationContext();
        }
    }

    // Both setting the context and loading happen later, on the executor. Until that task runs,
    // getClassLoader falls back to this class's loader. A lookup made in the meantime calls
    // ensureLoaded itself and blocks on the class lock instead of seeing empty tables.
    public static void initAsync(final Context context, final OnErrorListener errorListener) {
        runAsync(new Runnable() {
            @Override
            public void run() {
                init(context, errorListener);
            }
        });
    }

    // Reads the field once into a local, so the null check and the use see the same context.
    private static ClassLoader getClassLoader() {
        Context context = appContext;
        if (context == null) {
            return ServiceLoader.class.getClassLoader();
        }
        return context.getClassLoader();
    }

    private static void loadServiceMap() {
        // Capacities follow (int)(n / 0.75) + 1, so no table resizes while loading. For example,
        // 33 interfaces give 33 / 0.75 + 1 = 45, the 90 BaseJsHandler keys give 121, and the 71
        // IMsiApi keys give 95. The number has to grow with the entries, or the map resizes during
        // loading.
        serviceMap = new HashMap<>(45);
        // Each block below builds one interface's table and registers it under that interface's
        // fully qualified name. For the rule above, one entry gives (int)(1 / 0.75) + 1 = 2 and
        // two entries give (int)(2 / 0.75) + 1 = 3.
        Map<String, String> serviceList = new HashMap<>(2);
        serviceList.put("common_mapi_service_provider", "com.sankuai.network.MTMapiServiceProviderImpl");
        serviceMap.put("com.dianping.mapi.msi.IMapiServiceProvider", serviceList);

        serviceList = new HashMap<>(121);
        serviceList.put("MRN.callNativeModules", "com.meituan.android.mrn.knb.CallNativeModuleJsHandler");
        serviceList.put("MRN.closePage", "com.meituan.android.mrn.module.jshandler.pageRouter.PageCloseJsHandler");
        serviceList.put("MRN.currentSNTPTimeInterval", "com.meituan.android.mrn.module.jshandler.SNTPTimeJsHandler");
        serviceList.put("MRN.getABStrategy", "com.meituan.android.mrn.module.jshandler.ABTestStrategyJsHandler");
        serviceList.put("MRN.getBundleInfo", "com.meituan.android.mrn.module.jshandler.MRNInfoJsHandler");
        serviceList.put("MRN.listContainers", "com.meituan.android.mrn.module.jshandler.pageRouter.ListContainersHandler");
        serviceList.put("MRN.lxTrack", "com.meituan.android.mrn.module.jshandler.StatisticsJsHandler");
        serviceList.put("MRN.mapi", "com.meituan.android.mrn.module.jshandler.MapiRequestJsHandler");
        serviceList.put("MRN.openPage", "com.meituan.android.mrn.module.jshandler.pageRouter.OpenUrlWithResultCustomHandler");
        serviceList.put("MRN.preLoadByPageURL", "com.meituan.android.mrn.module.jshandler.MRNDeepPreLoadJsHandler");
        serviceList.put("MRN.registerHorn", "com.meituan.android.mrn.module.jshandler.RegisterHornJsHandler");
        serviceList.put("MRN.request", "com.meituan.android.mrn.module.jshandler.RequestJSHandler");
        serviceList.put("MRN.switchPage", "com.meituan.android.mrn.module.jshandler.pageRouter.SwitchPageJsHandler");
        serviceList.put("dxsdk.addDownload", "com.sankuai.xm.integration.knb.handler.AddDownloadJsHandler");
        serviceList.put("dxsdk.cancelMessage", "com.sankuai.xm.integration.knb.handler.CancelMessageJsHandler");
        serviceList.put("dxsdk.cleanSessions", "com.sankuai.xm.integration.knb.handler.CleanSessionsJsHandler");
        serviceList.put("dxsdk.deleteLocalMessage", "com.sankuai.xm.integration.knb.handler.DeleteLocalMsgJsHandler");
        serviceList.put("dxsdk.deleteSession", "com.sankuai.xm.integration.knb.handler.DeleteSessionJsHandler");
        serviceList.put("dxsdk.enterSession", "com.sankuai.xm.integration.knb.handler.JoinSessionJsHandler");
        serviceList.put("dxsdk.getMessageByUUID", "com.sankuai.xm.integration.knb.handler.GetMessageByUUIDJsHandler");
        serviceList.put("dxsdk.getMessages", "com.sankuai.xm.integration.knb.handler.GetMessagesJsHandler");
        serviceList.put("dxsdk.getMyDXUid", "com.sankuai.xm.integration.knb.handler.GetMyUidJsHandler");
        serviceList.put("dxsdk.getSession", "com.sankuai.xm.integration.knb.handler.GetSessionJsHandler");
        serviceList.put("dxsdk.getSessionList", "com.sankuai.xm.integration.knb.handler.GetSessionsJsHandler");
        serviceList.put("dxsdk.getSessionListUnreadCount", "com.sankuai.xm.integration.knb.handler.GetUnreadCountJsHandler");
        serviceList.put("dxsdk.getSpecialTags", "com.sankuai.xm.integration.knb.handler.GetSessionByTagJsHandler");
        serviceList.put("dxsdk.getVcard", "com.sankuai.xm.integration.knb.handler.GetVCardJsHandler");
        serviceList.put("dxsdk.getVcards", "com.sankuai.xm.integration.knb.handler.GetVCardsJsHandler");
        serviceList.put("dxsdk.init", "com.sankuai.xm.integration.knb.handler.IMInitJsHandler");
        serviceList.put("dxsdk.insertLocalMessage", "com.sankuai.xm.integration.knb.handler.InsertLocalMsgJsHandler");
        serviceList.put("dxsdk.isDXSDKLogin", "com.sankuai.xm.integration.knb.handler.IsLoginJsHandler");
        serviceList.put("dxsdk.isSupportGroupOpposite", "com.sankuai.xm.integration.knb.handler.SupportGroupOppositeJsHandler");
        serviceList.put("dxsdk.isSupportPersonOpposite", "com.sankuai.xm.integration.knb.handler.SupportPersonOppositeJsHandler");
        serviceList.put("dxsdk.isSupportPubOpposite", "com.sankuai.xm.integration.knb.handler.SupportPubOppositeJsHandler");
        serviceList.put("dxsdk.leaveSession", "com.sankuai.xm.integration.knb.handler.LeaveSessionJsHandler");
        serviceList.put("dxsdk.loginCancel", "com.sankuai.xm.integration.knb.handler.CancelLoginJsHandler");
        serviceList.put("dxsdk.loginPassport", "com.sankuai.xm.integration.knb.handler.LoginByPassportJsHandler");
        serviceList.put("dxsdk.loginUid", "com.sankuai.xm.integration.knb.handler.LoginByUidJsHandler");
        serviceList.put("dxsdk.logout", "com.sankuai.xm.integration.knb.handler.LogoffJsHandler");
        serviceList.put("dxsdk.openDXSDKEvent", "com.sankuai.xm.integration.knb.handler.OpenDXSDKEventJsHandler");
        serviceList.put("dxsdk.playVoice", "com.sankuai.xm.integration.knb.handler.PlayVoiceJsHandler");
        serviceList.put("dxsdk.queryGroupOpposite", "com.sankuai.xm.integration.knb.handler.QueryGroupOppositeJsHandler");
        serviceList.put("dxsdk.queryMsgAddition", "com.sankuai.xm.integration.knb.handler.QueryMsgAdditionJsHandler");
        serviceList.put("dxsdk.queryPersonOpposite", "com.sankuai.xm.integration.knb.handler.QueryPersonOppositeJsHandler");
        serviceList.put("dxsdk.queryPubOpposite", "com.sankuai.xm.integration.knb.handler.QueryPubOppositeJsHandler");
        serviceList.put("dxsdk.readSession", "com.sankuai.xm.integration.knb.handler.ReadSessionJsHandler");
        serviceList.put("dxsdk.recordAmplitude", "com.sankuai.xm.integration.knb.handler.GetAudioAmplitudeJsHandler");
        serviceList.put("dxsdk.recordDuration", "com.sankuai.xm.integration.knb.handler.AudioMaxDurationJsHandler");
        serviceList.put("dxsdk.registerDXSDKEvent", "com.sankuai.xm.integration.knb.handler.RegisterEventJsHandler");
        serviceList.put("dxsdk.resendMessage", "com.sankuai.xm.integration.knb.handler.ResendMessageJsHandler");
        serviceList.put("dxsdk.sendGroupOpposite", "com.sankuai.xm.integration.knb.handler.SendGroupOppositeJsHandler");
        serviceList.put("dxsdk.sendMessage", "com.sankuai.xm.integration.knb.handler.SendMessageJsHandler");
        serviceList.put("dxsdk.sendPersonOpposite", "com.sankuai.xm.integration.knb.handler.SendPersonOppositeJsHandler");
        serviceList.put("dxsdk.sendPubOpposite", "com.sankuai.xm.integration.knb.handler.SendPubOppositeJsHandler");
        serviceList.put("dxsdk.setAllowBackgroundLogin", "com.sankuai.xm.integration.knb.handler.AllowBackgroundLoginJsHandler");
        serviceList.put("dxsdk.startAudioRecord", "com.sankuai.xm.integration.knb.handler.StartRecordVoiceJsHandler");
        serviceList.put("dxsdk.stopAudioRecord", "com.sankuai.xm.integration.knb.handler.StopRecordVoiceJsHandler");
        serviceList.put("dxsdk.stopPlayVoice", "com.sankuai.xm.integration.knb.handler.StopPlayVoiceJsHandler");
        serviceList.put("dxsdk.unregisterDXSDKEvent", "com.sankuai.xm.integration.knb.handler.UnregisterEventJsHandler");
        serviceList.put("dxsdk.updateLocalMessage", "com.sankuai.xm.integration.knb.handler.UpdateLocalMsgJsHandler");
        serviceList.put("dxsdk.uriToMediaPath", "com.sankuai.xm.integration.knb.handler.UriToMediaPath");
        serviceList.put("ffp.addCustomTags", "com.meituan.android.common.weaver.impl.knb.FFPCustomTags");
        serviceList.put("ffp.record", "com.meituan.android.common.weaver.impl.knb.FFPJsHandlerO");
        serviceList.put("getAccessibilityStatus", "com.dianping.titans.js.jshandler.GetAccessibilityStatusJsHandler");
        serviceList.put("getOfflineBundle", "com.dianping.titans.offline.bridge.GetOfflineBundleJsHandler");
        serviceList.put("location.getLocationFingerprint", "com.meituan.android.common.locate.util.LocationFingerprintJsHandler");
        serviceList.put("location.getLocationFingerprintWithGzip", "com.meituan.android.common.locate.util.LocationFingerprintWithGzipJsHandler");
        serviceList.put("meituan.changeUserWithDeleUser", "com.meituan.passport.changeuser.DeleteUserJSHandler");
        serviceList.put("meituan.changeUserWithGetList", "com.meituan.passport.changeuser.GetUserListJSHandler");
        serviceList.put("meituan.changeUserWithLogin", "com.meituan.passport.changeuser.UserLoginJSHandler");
        serviceList.put("meituan.getUIConfig", "com.meituan.passport.jsbridge.UIConfigJSHandler");
        serviceList.put("meituan.updateUserInfo", "com.meituan.passport.jsbridge.UpdateUserInfo");
        serviceList.put("meituan.uploadPortrait", "com.meituan.passport.jsbridge.uploadportrait.UploadPortraitJSHandler");
        serviceList.put("mlive.liveNetFlowInfoReport", "com.sankuai.meituan.mtlive.core.jsbrige.LiveNetFlowInfoJsHandler");
        serviceList.put("mrn.clearStorage", "com.meituan.android.mrn.module.jshandler.storage.MRNClearStorageJsHandler");
        serviceList.put("mrn.getStorage", "com.meituan.android.mrn.module.jshandler.storage.MRNGetStorageJsHandler");
        serviceList.put("mrn.setStorage", "com.meituan.android.mrn.module.jshandler.storage.MRNSetStorageJsHandler");
        serviceList.put("privacy.getHistories", "com.meituan.android.privacy.histories.PrivacyHistoriesJsHandler");
        serviceList.put("speechAsr.endRecognize", "com.meituan.ai.speech.sdk.knb.JsStopRecogHandler");
        serviceList.put("speechAsr.getSpeechSDKInfo", "com.meituan.ai.speech.sdk.knb.JsSDKInfoHandler");
        serviceList.put("speechAsr.init", "com.meituan.ai.speech.sdk.knb.JsInitSpeechRecognizerHandler");
        serviceList.put("speechAsr.startRecognize", "com.meituan.ai.speech.sdk.knb.JsStartRecogHandler");
        serviceList.put("unregisterServiceWorker", "com.dianping.titans.offline.bridge.UnregisterServiceWorkerJsHandler");
        serviceList.put("uuid.getoaid", "com.meituan.android.common.unionid.oneid.OaidJsHandler");
        serviceList.put("yoda.getSensorData", "com.meituan.android.yoda.bridge.knb.GetSensorDataJsHandler");
        serviceList.put("yoda.resizeDialogVerifySize", "com.meituan.android.yoda.bridge.knb.PopWindowResizeJsHandler");
        serviceList.put("yoda.startPickSensorData", "com.meituan.android.yoda.bridge.knb.StartPickSensorDataJsHandler");
        serviceList.put("yoda.stopPickSensorData", "com.meituan.android.yoda.bridge.knb.StopPickSensorDataJsHandler");
        serviceList.put("yoda.useMobileNetRequest", "com.meituan.android.yoda.bridge.knb.UseMobileNetRequestJsHandler");
        serviceList.put("yoda.yodaInfo", "com.meituan.android.yoda.bridge.knb.YodaInfoJsHandler");
        // A lookup under this interface with key "MRN.request" returns only RequestJSHandler's
        // class name; with no key, createServices builds every handler in this table.
        serviceMap.put("com.dianping.titans.js.jshandler.BaseJsHandler", serviceList);

        serviceList = new HashMap<>(3);
        // The same key can name different classes under different interfaces: "saas_im" here is a
        // ReactPackage, while under BundleActivator it names an activator.
        serviceList.put("saas_im", "com.sankuai.saas.store.biz.daxiang.bridge.DaXiangMRNReactPackage");
        serviceList.put("saas_mrn_ext", "com.sankuai.saas.extension.mrn.ExMRNReactPackage");
        serviceMap.put("com.facebook.react.ReactPackage", serviceList);

        serviceList = new HashMap<>(3);
        serviceList.put("container", "com.meituan.android.mrn.monitor.MRNCIPSBusinessCleaner");
        serviceList.put("logan", "com.dianping.networklog.LoganCIPSBusinessCleaner");
        serviceMap.put("com.meituan.android.cipstorage.CIPSBusinessCleaner", serviceList);

        serviceList = new HashMap<>(2);
        serviceList.put("ffp.knb.o", "com.meituan.android.common.weaver.impl.knb.KNBBlankPluginO");
        serviceMap.put("com.meituan.android.common.weaver.interfaces.blank.IKNBBlankPluginO", serviceList);

        serviceList = new HashMap<>(2);
        serviceList.put("ffp", "com.meituan.android.common.weaver.impl.utils.FFPTopPageImpl");
        serviceMap.put("com.meituan.android.common.weaver.interfaces.ffp.IFFPTopPage", serviceList);

        serviceList = new HashMap<>(2);
        serviceList.put("ConfigInit", "com.meituan.android.httpdns.business.ConfigInitImpl");
        serviceMap.put("com.meituan.android.httpdns.IConfigInit", serviceList);

        serviceList = new HashMap<>(2);
        serviceList.put("DnsListener", "com.meituan.android.httpdns.business.DefaultDnsListener");
        serviceMap.put("com.meituan.android.httpdns.IDnsListener", serviceList);

        serviceList = new HashMap<>(2);
        serviceList.put("mrn-module", "com.dianping.gcmrnmodule.MRNModulePackageBuilder");
        serviceMap.put("com.meituan.android.mrn.IMRNPackageBuilder", serviceList);

        serviceList = new HashMap<>(2);
        serviceList.put("mrn.babel.report", "com.meituan.android.mrn.services.MrnBabelReportService");
        serviceMap.put("com.meituan.android.mrn.base.service.IMrnService", serviceList);

        serviceList = new HashMap<>(3);
        serviceList.put("mrn_page_view_knb_provider", "com.meituan.android.mrn.knb.KNBPageViewProvider");
        serviceList.put("mrn_page_view_mrn_provider", "com.meituan.android.mrn.component.MRNPageViewProvider");
        serviceMap.put("com.meituan.android.mrn.component.pageview.IMRNPageViewProvider", serviceList);

        serviceList = new HashMap<>(3);
        serviceList.put("mrn-debug", "com.meituan.android.mrn.debug.DebugConfigProvider");
        serviceList.put("rnstastics", "com.meituan.android.common.mrn.analytics.library.RNStasticsConfigProvider");
        serviceMap.put("com.meituan.android.mrn.config.IMRNConfigProvider", serviceList);

        serviceList = new HashMap<>(2);
        serviceList.put("reco-sc-mrn-imsdk", "com.sankuai.meituan.retail.mrn.plugin.mrn.bridge.IMSDKPackage");
        serviceMap.put("com.meituan.android.mrn.shell.MRNReactPackageInterface", serviceList);

        serviceList = new HashMap<>(2);
        serviceList.put("mp_white_screen_check_reporter", "com.meituan.android.common.weaver.impl.msc.BlankListener");
        serviceMap.put("com.meituan.msc.common.lib.IWhiteScreenCheckReporter", serviceList);

        serviceList = new HashMap<>(2);
        serviceList.put("msc_navigation_start_time_reporter", "com.meituan.android.common.weaver.impl.msc.MSCRouteListener");
        serviceMap.put("com.meituan.msc.lib.interfaces.IMSCNavigationReporter", serviceList);

        serviceList = new HashMap<>(95);
        serviceList.put("CipherApi", "com.meituan.msi.api.cipher.CipherApi");
        serviceList.put("FileSystemManager", "com.meituan.msi.api.file.FileApi");
        serviceList.put("PageResult", "com.meituan.msi.api.result.SetPageResultApi");
        serviceList.put("Record", "com.meituan.msi.api.record.RecordApi");
        serviceList.put("accelerometer", "com.meituan.msi.api.accelerometer.AccelerometerApi");
        serviceList.put("accessibility", "com.meituan.msi.api.accessibility.AccessibilityApi");
        serviceList.put("actionsheet", "com.meituan.msi.api.dialog.ActionSheetApi");
        serviceList.put("addPhoneContact", "com.meituan.msi.api.contact.AddPhoneContactApi");
        serviceList.put("addPinShortcutApi", "com.meituan.msi.api.shortcut.PinShortcutApi");
        serviceList.put("address", "com.meituan.msi.api.address.ChooseAddress");
        serviceList.put("alita", "com.meituan.msi.api.Alita.AlitaApi");
        serviceList.put("audio", "com.meituan.msi.api.audio.AudioApi");
        serviceList.put("audioDevice", "com.meituan.msi.api.audio.AudioDeviceChangeApi");
        serviceList.put("authorize", "com.meituan.msi.api.authorize.AuthorizeApi");
        serviceList.put("batterOptimizations", "com.meituan.msi.api.batteryinfo.BatteryOptimizationsApi");
        serviceList.put("batteryinfo", "com.meituan.msi.api.batteryinfo.GetBatteryInfoApi");
        serviceList.put("calendar", "com.meituan.msi.api.calendar.CalendarApi");
        serviceList.put("canIUse", "com.meituan.msi.api.caniuse.CanIUseApi");
        serviceList.put("captureScreen", "com.meituan.msi.api.capturescreen.CaptureScreenApi");
        serviceList.put("chooseContact", "com.meituan.msi.api.contact.ChooseContactApi");
        serviceList.put("cityInfo", "com.meituan.msi.api.cityinfo.GetCityInfo");
        serviceList.put("cityPanel", "com.meituan.msi.api.city.PickCityApi");
        serviceList.put("clipboard", "com.meituan.msi.api.clipboard.ClipboardApi");
        serviceList.put("compass", "com.meituan.msi.api.compass.CompassApi");
        serviceList.put("component_canvas", "com.meituan.msi.api.component.canvas.MsiCanvasViewApi");
        serviceList.put("customSampling", "com.meituan.msi.api.report.CustomSamplingApi");
        serviceList.put("devicemotion", "com.meituan.msi.api.devicemotion.DeviceMotionApi");
        serviceList.put("fingerprintData", "com.meituan.msi.api.fingerprint.DeviceFingerprintDataApi");
        serviceList.put("fspRecord", "com.meituan.android.common.weaver.impl.msi.MSIBridge");
        serviceList.put("gyroscope", "com.meituan.msi.api.gyroscope.GyroscopeApi");
        serviceList.put("headSet", "com.meituan.msi.api.audio.HeadsetApi");
        serviceList.put("hornApi", "com.meituan.msi.api.horn.HornApi");
        serviceList.put("image", "com.meituan.msi.api.image.ImageApi");
        serviceList.put("isAppsInstalled", "com.meituan.msi.api.appsinstalled.IsAppsInstalledApi");
        serviceList.put("jumptolink", "com.meituan.msi.api.router.JumpToLink");
        serviceList.put("location", "com.meituan.msi.api.location.LocationApi");
        serviceList.put("logan", "com.meituan.msi.api.Logan.LoganAPI");
        serviceList.put("mapi_base_biz_adaptor", "com.dianping.mapi.msi.MsiMapiSendRequest");
        serviceList.put("media", "com.meituan.msi.api.video.MediaAPI");
        serviceList.put("modal", "com.meituan.msi.api.dialog.ModalApi");
        serviceList.put("mrn_msi_preDownload", "com.meituan.android.mrn.module.msi.api.predownload.MSIPreDownloadApi");
        serviceList.put("msi-keyboard", "com.meituan.msi.api.keyboard.KeyboardApi");
        serviceList.put("msiSendSMS", "com.meituan.msi.api.sendmessage.SendSMSApi");
        serviceList.put("msi_component_input", "com.meituan.msi.api.component.input.InputApi");
        serviceList.put("msi_component_textArea", "com.meituan.msi.api.component.textaera.TextAreaApi");
        serviceList.put("msi_getCityById", "com.meituan.msi.api.city.GetCityByIdApi");
        serviceList.put("msi_picker", "com.meituan.msi.api.component.picker.PickerApi");
        serviceList.put("msi_process", "com.meituan.msi.api.process.ProcessApi");
        serviceList.put("msi_publish_sub_event", "com.meituan.msi.api.event.PublishSubApi");
        serviceList.put("network", "com.meituan.msi.api.network.NetworkTypeApi");
        serviceList.put("network.ip", "com.meituan.msi.api.network.GetLocalIPAddressAPI");
        serviceList.put("network.status", "com.meituan.msi.api.network.GetNetworkStatusAPI");
        serviceList.put("openwxminiprogram", "com.meituan.msi.api.router.OpenWxMiniProgram");
        serviceList.put("phoneCall", "com.meituan.msi.api.phonecall.MakePhoneCallApi");
        serviceList.put("report", "com.meituan.msi.api.report.ReportApi");
        serviceList.put("reportMsi", "com.meituan.msi.api.report.ReportMSIMetricsApi");
        serviceList.put("schema", "com.meituan.msi.api.schema.OpenLinkApi");
        serviceList.put("screen", "com.meituan.msi.api.screen.ScreenApi");
        serviceList.put("setting", "com.meituan.msi.api.setting.SettingApi");
        serviceList.put("sharedStorage", "com.meituan.msi.api.sharedstorage.SharedStorageApi");
        serviceList.put("sound", "com.meituan.msi.api.audio.SoundApi");
        serviceList.put("speech_base_biz_adaptor", "com.meituan.ai.speech.fusetts.msi.TTSMsiExtendApi");
        serviceList.put("statusBar", "com.meituan.msi.api.systemui.statusbar.StatusBarApi");
        serviceList.put("storage", "com.meituan.msi.api.storage.StorageApi");
        serviceList.put("systemInfo", "com.meituan.msi.api.systeminfo.SystemInfoApi");
        serviceList.put("time", "com.meituan.msi.api.time.TimeApi");
        serviceList.put("toast", "com.meituan.msi.api.toast.ToastApi");
        serviceList.put("vibrate", "com.meituan.msi.api.vibrate.VibrateApi");
        serviceList.put("video", "com.meituan.msi.api.video.VideoApi");
        serviceList.put("wifi", "com.meituan.msi.api.wifi.WifiApi");
        serviceList.put("xm_msi_bridge", "com.sankuai.xm.im.bridge.msi.MSIBridge");
        serviceList.put("yoda", "com.meituan.msi.yoda.YodaAPI");
        serviceMap.put("com.meituan.msi.api.IMsiApi", serviceList);

        // Three entries give (int)(3 / 0.75) + 1 = 5 for the capacity.
        serviceList = new HashMap<>(5);
        serviceList.put("MSICanvas", "com.meituan.msi.api.component.canvas.MsiNativeCanvas");
        serviceList.put("MSIInput", "com.meituan.msi.api.component.input.Input");
        serviceList.put("MSITextArea", "com.meituan.msi.api.component.textaera.TextArea");
        serviceMap.put("com.meituan.msi.component.IMsiComponent", serviceList);

        serviceList = new HashMap<>(3);
        serviceList.put("onScreenCapture", "com.meituan.msi.module.OnScreenCaptureEvent");
        serviceList.put("onWindowChanged", "com.meituan.msi.module.OnWindowInfoChangedEvent");
        serviceMap.put("com.meituan.msi.module.ApiModule", serviceList);

        serviceList = new HashMap<>(2);
        serviceList.put("passport.check.logout.service", "com.meituan.passport.moduleinterface.CheckLogoutServiceProviderImpl");
        serviceMap.put("com.meituan.passport.api.CheckLogoutServiceProvider", serviceList);

        serviceList = new HashMap<>(2);
        serviceList.put("passport.status.debug", "com.meituan.passport.moduleinterface.PassportProviderImpl");
        serviceMap.put("com.meituan.passport.api.IPassportProvider", serviceList);

        serviceList = new HashMap<>(2);
        serviceList.put("passport.exchange.report", "com.meituan.passport.moduleinterface.ReportExChangeLoginImpl");
        serviceMap.put("com.meituan.passport.api.ReportExChangeLoginProvider", serviceList);

        serviceList = new HashMap<>(3);
        serviceList.put("mrn", "com.meituan.android.mrn.update.MRNPreDownload");
        serviceList.put("titansx", "com.dianping.titans.offline.predownload.OfflinePreDownload");
        serviceMap.put("com.sankuai.meituan.ipredownload.IPreDownload", serviceList);

        serviceList = new HashMap<>(2);
        serviceList.put("ddd", "com.meituan.met.mercury.load.preload.DDLoaderPreload");
        serviceMap.put("com.sankuai.meituan.ipredownload.IPreDownloadDDD", serviceList);

        serviceList = new HashMap<>(2);
        // This implementation's class name is also the one that loadIgnoredServices puts into
        // ignoredServices.
        serviceList.put("kernel", "com.sankuai.meituan.kernel.net.impl.INetFactoryImpl");
        serviceMap.put("com.sankuai.meituan.kernel.net.INetFactory", serviceList);

        serviceList = new HashMap<>(2);
        serviceList.put("skyeye", "com.sankuai.meituan.skyeye.library.core.SkyeyeMonitorImpl");
        serviceMap.put("com.sankuai.meituan.skyeye.library.core.ISkyeyeMonitor", serviceList);

        serviceList = new HashMap<>(2);
        serviceList.put("network", "com.sankuai.saas.foundation.network.internal.CallFactoryWrapperImpl");
        serviceMap.put("com.sankuai.reco.android.network.CallFactoryWrapper", serviceList);

        serviceList = new HashMap<>(2);
        serviceList.put("network", "com.sankuai.saas.foundation.network.internal.CallAdapterFactoryImpl");
        serviceMap.put("com.sankuai.reco.android.network.ICallAdapterFactory", serviceList);

        serviceList = new HashMap<>(2);
        serviceList.put("pick", "com.sankuai.saas.foundation.network.internal.HostsImpl");
        serviceMap.put("com.sankuai.reco.android.network.IHosts", serviceList);

        serviceList = new HashMap<>(2);
        serviceList.put("pick", "com.sankuai.saas.foundation.network.internal.NetEnvironmentImpl");
        serviceMap.put("com.sankuai.reco.android.network.INetEnvironment", serviceList);

        serviceList = new HashMap<>(46);
        serviceList.put("saas_account", "com.sankuai.saas.biz.account.trantor.TrantorAccountActivator");
        serviceList.put("saas_ai", "com.sankuai.saas.foundation.ai.AIToolsBridgeActivator");
        serviceList.put("saas_appevent", "com.sankuai.saas.foundation.appevent.AppEventActivator");
        serviceList.put("saas_appupdate", "com.sankuai.saas.foundation.appupdate.AppUpdateActivator");
        serviceList.put("saas_audio", "com.sankuai.saas.foundation.audio.AudioBundleActivator");
        serviceList.put("saas_biz", "com.sankuai.saas.biz.BizActivator");
        serviceList.put("saas_biz_order", "com.sankuai.saas.biz.order.BizOrderActivator");
        serviceList.put("saas_biz_push", "com.sankuai.saas.biz.push.BizPushActivator");
        serviceList.put("saas_boot", "com.sankuai.saas.foundation.boot.BootAppActivator");
        serviceList.put("saas_debug", "com.sankuai.saas.foundation.debug.DebugActivator");
        serviceList.put("saas_ex_mrn", "com.sankuai.saas.extension.mrn.ExMRNActivator");
        serviceList.put("saas_foundation", "com.sankuai.saas.foundation.FoundationActivator");
        serviceList.put("saas_horn", "com.sankuai.saas.foundation.horn.HornActivator");
        serviceList.put("saas_im", "com.sankuai.saas.store.biz.daxiang.DaXiangActivator");
        serviceList.put("saas_keepalive", "com.sankuai.saas.foundation.keepalive.KeepAliveActivator");
        serviceList.put("saas_knb", "com.sankuai.saas.extension.knb.KNBActivator");
        serviceList.put("saas_location", "com.sankuai.saas.foundation.location.LocationBundleActivator");
        serviceList.put("saas_locationraptor", "com.sankuai.saas.biz.location.LocationReporterActivator");
        serviceList.put("saas_log", "com.sankuai.saas.foundation.log.LogActivator");
        serviceList.put("saas_media", "com.sankuai.saas.foundation.media.MediaActivator");
        serviceList.put("saas_mrn", "com.sankuai.saas.foundation.mrn.MRNActivator");
        serviceList.put("saas_navi", "com.sankuai.saas.foundation.navi.NaviActivator");
        serviceList.put("saas_network", "com.sankuai.saas.foundation.network.NetworkActivator");
        serviceList.put("saas_offline", "com.sankuai.saas.foundation.offline.OfflineActivator");
        serviceList.put("saas_pdascan", "com.sankuai.saas.foundation.pdascancode.PDAScanCodeActivator");
        serviceList.put("saas_polling", "com.sankuai.saas.foundation.polling.PollingActivator");
        serviceList.put("saas_printer", "com.sankuai.saas.foundation.printer.PrinterActivator");
        serviceList.put("saas_push", "com.sankuai.saas.foundation.push.PushActivator");
        serviceList.put("saas_scancode", "com.sankuai.saas.foundation.scancode.ScanCodeActivator");
        serviceList.put("saas_share", "com.sankuai.saas.foundation.share.ShareBundleActivator");
        serviceList.put("saas_storage", "com.sankuai.saas.foundation.storage.StorageActivator");
        serviceList.put("saas_sync", "com.sankuai.saas.foundation.sync.DataSyncActivator");
        serviceList.put("saas_tts", "com.sankuai.saas.foundation.tts.TTSBundleActivator");
        serviceList.put("saas_weaknet", "com.sankuai.saas.foundation.weaknet.WeakNetActivator");
        serviceList.put("saas_xunfei", "com.sankuai.saas.foundation.xunfei.XunfeiActivator");
        // With no packageName, createServices on BundleActivator instantiates every activator
        // listed here in a single call, each through the same class loader.
        serviceMap.put("com.sankuai.saas.framework.bundle.BundleActivator", serviceList);

        serviceList = new HashMap<>(2);
        serviceList.put("ffp.record", "com.meituan.android.common.weaver.impl.knb.FFPJsHandler");
        serviceMap.put("com.sankuai.titans.protocol.jsbridge.AbsJsHandler", serviceList);

        serviceList = new HashMap<>(2);
        serviceList.put("knb-web-bridge-delegate", "com.dianping.titans.js.jshandler.DelegateHandlerFactory");
        serviceMap.put("com.sankuai.titans.protocol.jsbridge.IKnbWebBridgeDelegate", serviceList);

        serviceList = new HashMap<>(2);
        serviceList.put("titans", "com.sankuai.titans.protocol.jsbridge.BridgeAccessManager");
        serviceMap.put("com.sankuai.titans.protocol.jsbridge.IJsBridgeManager", serviceList);

        serviceList = new HashMap<>(2);
        serviceList.put("titans", "com.sankuai.titans.protocol.services.ServiceManager");
        serviceMap.put("com.sankuai.titans.protocol.services.IServiceManager", serviceList);
    }

    // Starts the disabled set with one implementation name. It is assigned as a new HashMap after
    // a successful load, so disableService can add to it.
    private static void loadIgnoredServices() {
        ignoredServices = new HashMap<>(2);
        ignoredServices.put("com.sankuai.meituan.kernel.net.impl.INetFactoryImpl", Void.class);
    }

    // Receives the list built by loadAsync, on the thread that called loadAsync; the list may be
    // empty but is never null.
    public interface Callback<T> {
        void onLoaded(List<T> services);
    }
}
