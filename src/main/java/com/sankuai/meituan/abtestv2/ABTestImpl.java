/*
 * Keeps a map from A/B test key to assigned strategy, loaded at startup from a JSON file cache and
 * later replaced or merged from server responses. The constructor works out whether the app
 * version changed, then on a single background executor loads the cache (optionally under a
 * cross-process file lock), subscribes to push messages and watches a developer switch in a status
 * store. A full fetch replaces the whole map and notifies listeners; each push message triggers a
 * request whose reply is merged layer by layer. After each change the map is written both to the
 * JSON file and to a per-key store, which getStrategyKey falls back to while no map is loaded.
 */
package com.sankuai.meituan.abtestv2;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.text.TextUtils;

import com.dianping.sharkpush.SharkPush;
import com.dianping.sharkpush.SharkPushRequest;
import com.meituan.android.cipstorage.CIPStorageCenter;
import com.meituan.android.cipstorage.CIPStorageConfig;
import com.meituan.android.cipstorage.CIPStorageSPAdapter;
import com.meituan.android.cipstorage.ICIPStorageChangeListener;
import com.meituan.android.common.babel.Babel;
import com.meituan.android.turbo.Turbo;
import com.meituan.android.turbo.TypeHelper;
import com.meituan.android.turbo.exceptions.JsonParseException;
import com.sankuai.android.jarvis.Jarvis;
import com.sankuai.common.utils.IOUtils;
import com.sankuai.common.utils.JsonStorage;
import com.sankuai.common.utils.ProcessUtils;
import com.sankuai.meituan.abtestv2.mode.ABTestDevBean;
import com.sankuai.meituan.abtestv2.mode.ABTestResponseBody;
import com.sankuai.meituan.abtestv2.mode.ABTestServerData;
import com.sankuai.meituan.abtestv2.mode.ABTestStrategy;
import com.sankuai.meituan.abtestv2.mode.ABTestStrategyBean;
import com.sankuai.meituan.abtestv2.mode.ABTestStrategyExtraBean;
import com.sankuai.meituan.abtestv2.utils.ABTestHornConfigHelper;
import com.sankuai.meituan.abtestv2.utils.ABTestLog;
import com.sankuai.meituan.retrofit2.Call;
import com.sankuai.meituan.retrofit2.Callback;
import com.sankuai.meituan.retrofit2.Response;
import com.sankuai.meituan.retrofit2.raw.RawCall;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;

/**
 * Synchronized methods guard strategies and linkIdStrategies with the instance monitor, while
 * listeners is guarded by its own monitor, so code that touches both holds only one at a time.
 */
class ABTestImpl implements ABTestInterface, ICIPStorageChangeListener {
    private static final String LOG_TAG = "ABTestImpl";

    /**
     * Holds the whole strategy map as JSON; read once in loadStrategies and rewritten by
     * updateCache.
     */
    private static final String CLIENT_DATA_FILE = "base/abtestv2/ABTestImpl/data/abtest_client_data";
    public static final String CLIENT_PREF_EXTRA = "client_abtest_pref";
    public static final String IMPL_VERSION_EXTRA = "abtest_impl_version";
    /**
     * Per-key store in which each test key maps to "strategyKey;canUpdateCache", e.g. "s1;false";
     * the process lock file is requested under this name as well.
     */
    private static final String STRATEGY_CACHE_NAME = "mtplatfrom_abtest_strategy_cache";
    /**
     * Version stored by the previous load; initVersionState compares it with currentVersion and
     * loadStrategies overwrites it.
     */
    private static final String LAST_VERSION_PREF_KEY = "pref_key_abtest_last_version";
    private static final String LOCK_FILE_NAME = "abtest.lock";

    private static final String STATUS_STORE_NAME = "mtplatform_status";
    private static final String STATUS_CHANNEL = "status";
    /**
     * Integer entry in the status store; only the value 1 turns on lookups from the local dev
     * config.
     */
    private static final String SETTING_SWITCHER_PREF_KEY = "abtestv2_setting_switcher_pref";

    private static String abtestBusiness = "abtest";

    //映射关系
    private Map<String, ABTestStrategyBean> strategies; //服务端策略映射map
    /**
     * Derived from strategies by rebuildLinkIdStrategies, so it has to be rebuilt after every
     * change to strategies or it goes stale.
     */
    private Map<String, Map<String, String>> linkIdStrategies = null;	//linkid一对多映射

    /**
     * Set true when the cache load starts, reset to false on a version change, and set true again
     * after a full server update.
     */
    private boolean initialized;  //是否已完成初始化
    /**
     * Written by the network callback thread; once true, the file cache is neither parsed nor
     * allowed to replace the map.
     */
    private volatile boolean serverDataReceived = false;  //是否接收到服务端的策略数据

    /**
     * Listeners are notified only after full updates, never after push-triggered layer merges.
     */
    private final List<ABTestListener> listeners = new ArrayList<ABTestListener>();

    private Context context = null;
    /**
     * One thread runs the startup load and every response handler in submission order, so the
     * cache load, which the constructor submits first, finishes before any server data is applied.
     */
    private ExecutorService callbackExecutor = Jarvis.newSingleThreadExecutor("abtestv2_callback");
    private RawCall.Factory callFactory = null;
    private IABTestConfig config = null;

    // app版本发生变化
    private boolean versionChanged = false;
    /**
     * Filled once by initVersionState and sent as the version in full fetches.
     */
    private String currentVersion = "";

    /**
     * Kept current by loadStoreSwitch, both at load time and from the storage change listener.
     */
    private boolean useLocalStore = false;
    private static final String NET_FAILURE_EVENT = "android.abtest.net_failure";
    private static final String MSG_KEY = "msg";

    private static final String FROM_KEY = "from";
    private static final String INIT_SOURCE = "init";
    private static final String UPDATE_SOURCE = "update";
    private static final String UPDATE_LAYER_SOURCE = "update_layer";

    // 是否使用进程锁
    private static final String USE_LOCK_KEY = "use_lock";
    /**
     * These three stay at their defaults until the constructor's background task reads the remote
     * configuration.
     */
    private volatile boolean useProcessLock = false;

    // 是否更新缓存的时候用进程锁
    private volatile boolean useLockOnUpdate = false;

    // 获取文件锁重试次数
    private volatile int lockRetryCount = 10;

    //　获取锁返回的结果
    private static final String LOCK_KEY = "lock";
    /**
     * Sentinel meaning no lock was tried; it cannot clash with ProcessLock codes, which run from
     * -4 upward.
     */
    private static final int NO_LOCK_RESULT = -100;
    //获取锁所花费的时间
    private static final String LOCK_TIME_KEY = "lock_time";
    /**
     * Created inside the constructor's executor task; updateCache runs only on that same executor
     * afterwards, so the lock exists by the time it is needed.
     */
    private volatile ProcessLock processLock;

    /**
     * Only an Application context is accepted; anything else, including null, raises
     * IllegalArgumentException before any state is set.
     */
    public ABTestImpl(Context context, IABTestConfig config) {
        if(context == null || !(context instanceof Application)){
            throw new IllegalArgumentException("the context is null or not appcontext");
        }
        this.context = context;
        this.config = config;
        // Runs on the caller's thread before the background task is queued, so versionChanged is
        // final by the time loadStrategies reads it.
        initVersionState();
        callbackExecutor.submit(new Runnable() {
            @Override
            public void run() {
                ABTestHornConfigHelper.initialize();
                useProcessLock = ABTestHornConfigHelper.isUseProcessLock();
                useLockOnUpdate = ABTestHornConfigHelper.isUpdateCacheLockEnabled();
                lockRetryCount = ABTestHornConfigHelper.getProcessLockRetryTimes();
                // Example: a configured value of 0 becomes 1 and 50 becomes 30, keeping the retry
                // loop between one and thirty attempts.
                if (lockRetryCount <= 0) {
                    lockRetryCount = 1;
                }
                if (lockRetryCount > 30) {
                    lockRetryCount = 30;
                }

                ABTestLog.logMessage(LOG_TAG, "init useProcessLock: " + useProcessLock + "  process: " + ProcessUtils.getCurrentProcessName(context));
                Map<String, Object> data = new HashMap<String, Object>();
                data.put(USE_LOCK_KEY, useProcessLock);
                ABTestMonitor.reportEvent(INIT_BEFORE_EVENT, data);
                processLock = new ProcessLock();
                int result = NO_LOCK_RESULT;
                long waitTime = 0L;
                // With the lock on, the cache is read and rewritten while this process holds the
                // file lock; release sits in finally because acquire bumps the hold count even
                // when it fails.
                if (useProcessLock) {
                    try {
                        long startTime = SystemClock.elapsedRealtime();
                        result = processLock.acquire();
                        waitTime = SystemClock.elapsedRealtime() - startTime;
                        loadStrategies();
                    } finally {
                        processLock.release();
                    }
                } else {
                    loadStrategies();
                }
                // When no lock is used, result stays -100 and waitTime 0, so the report shows
                // use_lock false.
                reportMonitor(INIT_EVENT, null, result, waitTime);
            }
        });
    }

    /**
     * Any value other than 1, including the missing-key default 0, turns the dev switch off.
     */
    private void loadStoreSwitch(CIPStorageSPAdapter storage, String key){

        if(storage.getInteger(key, 0, STATUS_CHANNEL) == 1){
            useLocalStore = true;
        }else{
            useLocalStore = false;
        }
    }

    /**
     * 策略数据的浅拷贝
     */
    private synchronized Map<String, ABTestStrategyBean> copyStrategies(){
        // The map itself is new but the beans are shared, so writers can serialize a stable key
        // set while later merges change the live map.
        if(strategies != null){
            return new HashMap<String, ABTestStrategyBean>(strategies);
        }
        return null;
    }

    /**
     * Example: a bean with testKey t1, strategyKey s1 and linkId "a,b" yields {a: {t1: s1}, b:
     * {t1: s1}}; empty pieces such as in "a,,b" are skipped. A fresh map is always built, so an
     * empty or null strategies leaves it empty.
     */
    private synchronized void rebuildLinkIdStrategies(){
        linkIdStrategies = new HashMap<String, Map<String, String>>();
        if(strategies != null && strategies.size() > 0){
            for(ABTestStrategyBean bean : strategies.values()){
                if(!TextUtils.isEmpty(bean.linkId)){
                    String[] ids = bean.linkId.split(",");
                    Map<String, String> strategyMap;
                    if(ids != null && ids.length > 0){
                        for(String linkid: ids){
                            //组装strategies
                            if(!TextUtils.isEmpty(linkid)){
                                if(linkIdStrategies.containsKey(linkid)){
                                    strategyMap = linkIdStrategies.get(linkid);
                                }else{
                                    strategyMap = new HashMap<String, String>();
                                    linkIdStrategies.put(linkid, strategyMap);
                                }
                                strategyMap.put(bean.testKey, bean.strategyKey);
                            }
                        }
                    }
                }
            }
        }
    }

    /***************************************************************************************
     * 推送相关
     ***************************************************************************************/
    private synchronized void requestPushUpdate(String uid){
        // The pushed text is sent as the client's strategy string. The response is merged per layer
        // (layerUpdate true) rather than replacing all strategies. Nothing is sent when config is null.
        ABTestRetrofit retrofit = ABTestRetrofit.getInstance(callFactory);
        // The pushed text is sent in the uid slot; a null config means no request and no tracking.
        if(config != null){
            Call<ABTestResponseBody> call = retrofit.fetchStrategiesByClient(config.getUuid(),
                    config.getCityId(), config.getAppName(), config.getVersion(), uid);
            call.enqueue(new ABTestCallable(true, uid));
            // The same pushed text is logged as the layer_id of the send event.
            trackEvent("abtest_send_data", uid, null);
        }
    }

    /**
     * Each push message becomes one layer request; an empty or null payload is only tracked.
     */
    private final class ABTestPushCallback implements SharkPushRequest.PushCallback{

        @Override
        public void onReceive(String pushName, byte[] message) {
            try{
                String msg = "";
                if(message != null){
                    // Bytes are decoded with the platform default charset.
                    msg = new String(message);
                }
                trackEvent("abtest_receive_push", msg, null);
                if(!TextUtils.isEmpty(msg)){
                    //call server again
                    requestPushUpdate(msg);
                }
            }catch(final Throwable t){
                t.printStackTrace();
            }
        }

        /**
         * Push errors are ignored; the next message starts a fresh request.
         */
        @Override
        public void onError(String pushName, int code, String errMsg) {
        }
    }

    /**
     * 从缓存读取testKey对应的strategyKey
     */
    private String readCachedStrategy(String testKey){
        // Used only while strategies is null; values come from saveStrategyCache.
        String value = CIPStorageCenter.instance(context, STRATEGY_CACHE_NAME, 2).getString(testKey, "");
        if(TextUtils.isEmpty(value)){
            return null;
        }
        // Only exactly two parts count: "s1;true" gives ["s1", "true"], while a strategy key
        // containing ';' gives more parts and yields null.
        String[] splits = value.split(";");
        if(splits == null || splits.length != 2){
            return null;
        }
        // After a version change, entries flagged updatable ("s1;true") read as absent, while
        // "s1;false" still returns "s1", matching the pruning in loadStrategies.
        if(versionChanged){
            //版本变化后，可更新的策略缓存失效
            if(TextUtils.equals(splits[1], "true")){
                return null;
            }
            return splits[0];
        }
        return splits[0];
    }

    private void loadStrategies(){
        // Set first so isInitialized reports true during the load unless a version change resets
        // it below.
        initialized = true;
        CIPStorageCenter storeStatus = CIPStorageCenter.instance(context, STATUS_STORE_NAME, 2);
        CIPStorageSPAdapter storage = CIPStorageSPAdapter.wrap(storeStatus);

        //加载梦享策略数据
        Map<String, ABTestStrategyBean> cacheData = null;
        String cacheJson =  JsonStorage.get(context, CLIENT_DATA_FILE);
        // Skipped once server data has arrived, since setStrategies would discard the result
        // anyway.
        if(!TextUtils.isEmpty(cacheJson) && !serverDataReceived){
            try{
                // A parse failure leaves cacheData null, so nothing from the file is used.
                cacheData = (Map<String, ABTestStrategyBean>) Turbo.fromJson(TypeHelper.newParameterizedType(Map.class, String.class, ABTestStrategyBean.class), cacheJson);
            }catch(Exception e){
                e.printStackTrace();
                cacheData = null;
            }
        }
        // 版本发生变化,
        if(versionChanged){
            storage.setString(LAST_VERSION_PREF_KEY, currentVersion, STATUS_CHANNEL);
            if(cacheData != null){
                /** 版本更新之后，删除所有的非长期保存的策略 */
                Map<String, ABTestStrategyBean> retainedData = new HashMap<String, ABTestStrategyBean>();
                for(Map.Entry<String, ABTestStrategyBean> entry : cacheData.entrySet()){
                    if(entry.getValue() == null){
                        continue;
                    }
                    if(!entry.getValue().canUpdateCache){
                        retainedData.put(entry.getKey(), entry.getValue());
                    }
                }
                cacheData = retainedData;
            }
            //进入初始化状态
            initialized = false;
        }
        // The rewrite persists whatever map is current, which is the server's map if one arrived
        // in the meantime, and stores the pruned map after a version change.
        if(cacheData != null){
            setStrategies(cacheData);
            //更新一下缓存文件
            updateCache(copyStrategies(), INIT_SOURCE);
        }

        //构建linkid映射关系
        rebuildLinkIdStrategies();
        //注册Push监听
        try{
            // Push setup failures are swallowed; strategies still work without push updates.
            SharkPush.start();
            SharkPush.subscribe(abtestBusiness, new ABTestPushCallback());
        }catch(Throwable e){
        }

        // 获取本地测试开关
        loadStoreSwitch(storage, SETTING_SWITCHER_PREF_KEY);

        //监听开关配置
        storeStatus.registerCIPStorageChangeListener(this);
    }

    // 版本信息初始化。
    private void initVersionState() {
        // Prefers the version from config; the package versionName is used only if that is empty,
        // and a failed lookup leaves "".
        if (config != null) {
            currentVersion = config.getVersion();
        }
        if(TextUtils.isEmpty(currentVersion)) {
            PackageInfo info = null;
            try {
                info = context.getApplicationContext().getPackageManager().getPackageInfo(context.getPackageName(), 0);
            } catch (Exception e) {
            }
            if(info != null) {
                currentVersion = info.versionName;
            }
        }

        // 获取上一个版本的版本号
        CIPStorageCenter storage = CIPStorageCenter.instance(context, STATUS_STORE_NAME, 2);
        String lastVersion = CIPStorageSPAdapter.wrap(storage).getString(LAST_VERSION_PREF_KEY, "", STATUS_CHANNEL);

        // A first run (no stored version) counts as a change, so updatable cache entries are
        // dropped on a fresh install as well.
        if (TextUtils.isEmpty(lastVersion)) {
            versionChanged = true;
        } else if (!TextUtils.equals(lastVersion, currentVersion)){
            versionChanged = true;
        }
    }

    private static final String INIT_BEFORE_EVENT = "android.abtest.initBefore";
    private static final String INIT_EVENT = "android.abtest.init";
    private static final String UPDATE_EVENT = "android.abtest.update";

    //实验详情上报，名称为`abtest`的metric
    private synchronized void trackEvent(String event, String layerId, List<String> expKeys) {
        // Logged under the "abtest" metric; layerId carries the pushed text or uid, and uuid is
        // added only when config exists.
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("abtest_event", event);
        map.put("layer_id", layerId);
        if(config != null){
            map.put("uuid", config.getUuid());
        }
        // Keys are comma-joined, e.g. ["a", "b"] gives "a,b"; a null or empty list omits exp_key.
        if(expKeys != null && expKeys.size() > 0 ){
            StringBuffer sb = new StringBuffer();
            for(String key : expKeys){
                if(sb.length() == 0){
                    sb.append(key);
                }else{
                    sb.append(",").append(key);
                }
            }
            map.put("exp_key",sb.toString());
        }
        Babel.logEvent("abtest", "", map);
    }

    /**
     * use_lock is derived from lockResult, so a failed lock attempt such as -1 still reports
     * use_lock true; from is omitted when empty.
     */
    private void reportMonitor(String eventName, String from, int lockResult, long duration) {
        HashMap<String, Object> result = new HashMap<String, Object>();

        // 来源
        if (!TextUtils.isEmpty(from)) {
            result.put(FROM_KEY, from);
        }
        // 锁定结果
        result.put(LOCK_KEY, lockResult);

        // 是否用进程锁
        if (lockResult != NO_LOCK_RESULT) {
            result.put(USE_LOCK_KEY, true);
        } else {
            result.put(USE_LOCK_KEY, false);
        }

        // 锁定时间
        result.put(LOCK_TIME_KEY, duration);

        // 上报
        ABTestMonitor.reportEvent(eventName, result);
    }


    /********************************************************************
     * Public methods
     ********************************************************************/
    @Override
    public void addListener(ABTestListener listener) {
        // Null is ignored; the same listener added twice is notified twice, and remove drops one
        // occurrence.
        if (listener == null) {
            return;
        }
        synchronized(listeners){
            listeners.add(listener);
        }
    }

    @Override
    public void removeListener(ABTestListener listener) {
        if (listener == null) {
            return;
        }
        synchronized(listeners){
            listeners.remove(listener);
        }
    }

    private static final String ABTEST_DEV_ACTIVITY_ACTION = "com.meituan.android.intent.action.abtest_dev";

    /**
     * Fills each bean's serverValue from the live map (ignoring the dev switch) and passes the
     * list as JSON; a serialization failure only drops the extra.
     */
    @Override
    public void showDevPanel(final Activity activity, List<ABTestDevBean> parameters){
        Intent intent = new Intent(ABTEST_DEV_ACTIVITY_ACTION);
        if(parameters != null && parameters.size() > 0){
            for(ABTestDevBean bean : parameters){
                bean.serverValue = findStrategyKey(bean.key);
            }
            String value = null;
            try{
                value = Turbo.toJson(parameters);
            }catch(JsonParseException e){
                e.printStackTrace();
            }

            if(!TextUtils.isEmpty(value)){
                intent.putExtra(CLIENT_PREF_EXTRA, value);
            }
        }
        // The intent is limited to the caller's package and started only if an activity resolves,
        // so without the panel installed nothing happens.
        intent.setPackage(activity.getPackageName());
        intent.putExtra(IMPL_VERSION_EXTRA, "v2");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if(activity.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY) != null){
            activity.startActivity(intent);
        }
    }

    /**
     * 获取linkid下的所有策略
     */
    @Override
    public synchronized Map<String, String> getLinkedStrategies(String linkId) {
        // Returns a copy; null for an unknown linkId or before the first rebuild.
        if(linkIdStrategies != null && linkIdStrategies.containsKey(linkId)){
            return new HashMap<String, String>(linkIdStrategies.get(linkId));
        }
        return null;
    }

    /**
     * A null map is ignored, and once server data has arrived a late cache load cannot replace it.
     */
    private synchronized void setStrategies(Map<String, ABTestStrategyBean> data) {
        if (data == null) {
            return;
        }

        // 已收到服务端数据时不覆盖
        if (serverDataReceived) {
            return;
        }
        strategies = data;
    }

    /**
     * Reads the live map directly, with no dev-switch check and no cache fallback.
     */
    synchronized String findStrategyKey(String testKey){
        if(strategies != null && strategies.containsKey(testKey)){
            ABTestStrategyBean strategy = strategies.get(testKey);
            return strategy == null ? null : strategy.strategyKey;
        }
        return null;
    }

    /**
     * 根据testKey获取具体的实验
     */
    @Override
    public synchronized String getStrategyKey(String experiment) {
        // Order: dev switch on means the dev config only (null if absent there); otherwise a
        // loaded map decides alone, even for missing keys; only a null map falls back to the
        // per-key cache.
        if(useLocalStore) {
            Map<String, String> devStrategies = ABTestStore.loadDevConfig(context);
            if(devStrategies != null){
                return devStrategies.get(experiment);
            }
            return null;
        }
        if(strategies != null){
            if(strategies.containsKey(experiment)){
                ABTestStrategyBean strategyBean = strategies.get(experiment);
                return strategyBean == null ? null : strategyBean.strategyKey;
            }
        }else{
            String value = readCachedStrategy(experiment);
            return value;
        }

        return null;
    }

    /**
     * Reacts only to the switch key in the status store; other stores and keys are ignored.
     */
    @Override
    public void onKeyChanged(String storeName, CIPStorageConfig config, String key){
        CIPStorageCenter storeStatus = CIPStorageCenter.instance(context.getApplicationContext(), storeName);
        if(STATUS_STORE_NAME.equals(storeName)){
            if(SETTING_SWITCHER_PREF_KEY.equals(key)){
                loadStoreSwitch(CIPStorageSPAdapter.wrap(storeStatus), key);
            }
        }
    }

    @Override
    public void onStorageOpened(String storeName, CIPStorageConfig storageConfig) {}

    @Override
    public ABTestInterface setCallFactory(RawCall.Factory factory) {
        this.callFactory = factory;
        return this;
    }

    /** 获取实验的详细信息
     */
    @Override
    public synchronized ABTestStrategy getStrategy(String experiment) {
        // Dev mode builds a stub whose id is the value and startTime is "_" + value, e.g. "s1"
        // gives "_s1"; other fields stay empty.
        if(useLocalStore) {
            Map<String, String> devStrategies = ABTestStore.loadDevConfig(context);
            if(devStrategies != null){
                String value = devStrategies.get(experiment);
                if(value != null){
                    ABTestStrategy strategy = new ABTestStrategy();
                    strategy.name = experiment;
                    strategy.id = value;
                    strategy.group = "";
                    strategy.startTime = "_" + value;
                    strategy.endTime = "";
                    return strategy;
                }
            }
            return null;
        }
        // Example: flowKey f1 and strategyKey s1 give group f1 and startTime "f1_s1"; there is no
        // cache fallback, so before any map loads this returns null.
        if(strategies != null && strategies.containsKey(experiment)){
            ABTestStrategyBean bean = strategies.get(experiment);
            if(bean == null){
                return null;
            }
            ABTestStrategy strategy = new ABTestStrategy();
            strategy.name = experiment;
            strategy.id = bean.strategyKey;
            strategy.group = bean.flowKey;
            strategy.startTime = bean.flowKey + "_" + bean.strategyKey;
            strategy.endTime = bean.strategyInfo;
            strategy.status = bean.layerId; //返回的status=layerId
            strategy.extraParams = bean.params == null ? null : new HashMap<String, ABTestStrategyExtraBean>(bean.params);
            return strategy;
        }else{
            return null;
        }
    }

    /**
     * A null map only reports the source with "_NODATA" appended, e.g. "init_NODATA".
     */
    private void updateCache(Map<String, ABTestStrategyBean> data, String from){
        if (data == null) {
            reportMonitor(UPDATE_EVENT, (from + "_NODATA"), NO_LOCK_RESULT, 0L);
            return;
        }
        String value = null;
        try{
            // Serialization errors are swallowed; an empty result leaves the old JSON file
            // unchanged.
            value = Turbo.toJson(data);
        }catch(Exception e){}
        if(!TextUtils.isEmpty(value)){
            JsonStorage.put(context, CLIENT_DATA_FILE, value);
        }
        ABTestLog.logMessage(LOG_TAG, "updateCache useProcessLock: " + useLockOnUpdate + "  process: " + ProcessUtils.getCurrentProcessName(context));
        int result = NO_LOCK_RESULT;
        long waitTime = 0L;
        // The JSON file is written outside the lock; only the per-key store rewrite is guarded.
        if (useLockOnUpdate) {
            try {
                long startTime = SystemClock.elapsedRealtime();
                result = processLock.acquire();
                waitTime = SystemClock.elapsedRealtime() - startTime;
                saveStrategyCache(data);
            } finally {
                processLock.release();
            }
        } else {
            saveStrategyCache(data);
        }
        reportMonitor(UPDATE_EVENT, from, result, waitTime);
    }

    /**
     * Clears the whole store first so keys dropped from the map disappear, then writes
     * "strategyKey;canUpdateCache" per key.
     */
    private void saveStrategyCache(Map<String, ABTestStrategyBean> data) {
        CIPStorageCenter storage = CIPStorageCenter.instance(context, STRATEGY_CACHE_NAME, 2);
        storage.removeStorageObject();
        for(String key : data.keySet()){
            ABTestStrategyBean bean = data.get(key);
            storage.setString(key, bean.strategyKey + ";" + bean.canUpdateCache);
        }
    }

    /**
     * Runs on the callback executor; a full response replaces the map, is persisted, and marks
     * initialization complete, ending the reset made on a version change.
     */
    private void handleUpdate(ABTestServerData data){
        if(data == null){
            return;
        }
        replaceStrategies(data);
        if(strategies != null){
            //更新一下缓存文件
            updateCache(copyStrategies(), UPDATE_SOURCE);
        }
        //置为已经初始化状态
        initialized = true;
    }

    /**
     * Merges the layer response, then persists the result with source update_layer; initialized is
     * left unchanged.
     */
    private void handleLayerUpdate(ABTestServerData data, String uid) {
        mergeLayerTasks(data, uid);
        if(strategies != null) {
            updateCache(copyStrategies(), UPDATE_LAYER_SOURCE);
        }
    }

    /**
     * Beans without strategyInfo or testKey are skipped. testKey "default" removes every stored
     * strategy whose layerKey matches that bean's layer; a known key gets strategyKey,
     * strategyInfo, flowKey and params overwritten in place, keeping its other fields; an unknown
     * key is inserted as is.
     */
    private synchronized void mergeLayerTasks(ABTestServerData data, String uid){
        List<String> expKeys = null;
        if(data != null){
            List<ABTestStrategyBean> beans = data.tasks;
            if(beans != null && beans.size() > 0){
                if(strategies == null){
                    strategies = new HashMap<String, ABTestStrategyBean>();
                }
                ABTestStrategyBean strategy = null;
                expKeys = new ArrayList<String>();
                //目前已有策略的某一层
                List<String> testKeys = null;
                for (ABTestStrategyBean bean : beans) {
                    if(bean.strategyInfo == null || TextUtils.isEmpty(bean.testKey)){
                        continue;
                    }

                    // Recorded before the "default" check, so layer clears appear among the
                    // tracked keys.
                    expKeys.add(bean.testKey);

                    if(bean.testKey.equals("default")){
                        //这一层没有流量，清除这一层下面所有服务端策略
                        testKeys = new ArrayList<String>();
                        for(String k:strategies.keySet()){
                            strategy = strategies.get(k);

                            if(strategy == null){
                                continue;
                            }
                            if(TextUtils.equals(strategy.layerKey, bean.layerKey)){
                                testKeys.add(k);
                            }
                        }
                        if(testKeys.size() > 0){
                            for(String k:testKeys){
                                strategies.remove(k);
                            }
                            testKeys = null;
                        }
                        continue;
                    }
                    if(strategies.containsKey(bean.testKey)){
                        strategy = strategies.get(bean.testKey);
                        if(strategy != null){
                            strategy.strategyKey = bean.strategyKey;
                            strategy.strategyInfo = bean.strategyInfo;
                            strategy.flowKey = bean.flowKey;
                            strategy.params = bean.params;
                        }
                    }else{
                        strategies.put(bean.testKey, bean);
                    }
                }
            }
            //构建linkid映射关系
            rebuildLinkIdStrategies();
        }
        // Tracked even when data is null, in which case exp_key is left out.
        trackEvent("abtest_receive_data", uid, expKeys);
    }

    /**
     * Every bean is dropped and rebuilt from the response; blank test keys are skipped, and for
     * duplicate keys the later bean wins.
     */
    private synchronized void replaceStrategies(ABTestServerData data){
        List<ABTestStrategyBean> beans = data.tasks;
        strategies = new HashMap<String, ABTestStrategyBean>();
        if(beans != null && beans.size() > 0){
            for (ABTestStrategyBean bean : beans) {
                if(TextUtils.isEmpty(bean.testKey)){
                    continue;
                }
                strategies.put(bean.testKey, bean);
            }
        }
        //构建linkid映射关系
        rebuildLinkIdStrategies();
    }

    /**
     * Plain unsynchronized read of a field written on the callback executor.
     */
    @Override
    public boolean isInitialized() {
        return initialized;
    }

    /**
     * 网络请求回调，当服务器返回的时候，要回调给监听者
     *
     */
    private final class ABTestCallable implements Callback<ABTestResponseBody>{

        /**
         * True for push-triggered layer merges, where source is the pushed text; false for full
         * fetches, where source is null.
         */
        private boolean layerUpdate = false;
        private String source;

        public ABTestCallable(boolean onLayerTasks, String source){
            this.layerUpdate = onLayerTasks;
            this.source = source;
        }

        /**
         * Failures are only reported with the exception message; there is no retry.
         */
        @Override
        public void onFailure(Call<ABTestResponseBody> call, Throwable e) {
            e.printStackTrace();
            HashMap<String, Object> data = new HashMap<String, Object>();
            data.put(MSG_KEY, e.getMessage());
            ABTestMonitor.reportEvent(NET_FAILURE_EVENT, data);
        }

        /**
         * A null, unsuccessful or bodiless response is dropped before serverDataReceived is set,
         * but a body with no inner data still sets it and so blocks the cache.
         */
        @Override
        public void onResponse(Call<ABTestResponseBody> call, Response<ABTestResponseBody> response) {
            if(response == null){
                return;
            }
            if(!response.isSuccessful()){
                return;
            }
            ABTestResponseBody abTestResponseBody = response.body();
            if(abTestResponseBody == null){
                return;
            }
            serverDataReceived = true;
            final ABTestServerData data = abTestResponseBody.body;
            if(data == null){
                return;
            }
            // Handling is moved onto the callback executor so it runs after the startup load and
            // in order with other updates.
            callbackExecutor.submit(new Runnable() {
                @Override
                public void run() {
                    if(layerUpdate){
                        handleLayerUpdate(data, source);
                    }else{
                        handleUpdate(data);
                        //设置strategy数据完毕，需要回调给监听者
                        synchronized(listeners){
                            if(listeners.size() > 0){
                                ABTestListener lis = null;
                                for(Iterator<ABTestListener> iterator = listeners.iterator(); iterator.hasNext();){
                                    lis = iterator.next();
                                    lis.onDataReceived(data);
                                }
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Sends uuid, cityId and the resolved currentVersion; the response replaces all strategies and
     * notifies listeners.
     */
    @Override
    public void fetchStrategies(String appName, String uuid, String cityId) {
        ABTestRetrofit retrofit = ABTestRetrofit.getInstance(callFactory);
        Call<ABTestResponseBody> call = retrofit.fetchAllStrategies(uuid, cityId, currentVersion);
        call.enqueue(new ABTestCallable(false, null));
    }

    // 进程锁
    private class ProcessLock {
        /**
         * Results of acquire: a positive value is the attempt number that got the lock, 0 means
         * already held in this process, and -1 to -4 are failures.
         */
        private static final int LOCK_HELD_ALREADY = 0;

        private static final int LOCK_FILE_NULL = -1;

        private static final int LOCK_FILE_ERROR = -2;

        private static final int LOCK_DEFAULT_RESULT = -3;

        private static final int LOCK_EXCEPTION = -4;

        private volatile File lockFile;

        private volatile FileOutputStream lockStream;

        private volatile FileChannel lockChannel;

        private volatile FileLock fileLock;

        private volatile int holdCount = 0;

        /**
         * Reentrant through holdCount: only the first caller opens the file and takes the lock,
         * and the count rises even on failure, so each acquire needs a matching release.
         */
        private int acquire() {
            holdCount++;
            if (holdCount > 1) {
                ABTestLog.logMessage(LOG_TAG, "process lock. count: " + holdCount + " return directly!   process: " + ProcessUtils.getCurrentProcessName(context));
                return LOCK_HELD_ALREADY;
            }
            try {
                lockFile = CIPStorageCenter.requestFilePath(context, STRATEGY_CACHE_NAME, LOCK_FILE_NAME);
                if (lockFile == null) {
                    ABTestLog.logMessage(LOG_TAG, "process lockFile is null.  process: " + ProcessUtils.getCurrentProcessName(context));
                    return LOCK_FILE_NULL;
                }
                File parent = lockFile.getParentFile();
                // Missing parent directories are created before the lock file is opened.
                if (!parent.exists()) {
                    parent.mkdirs();
                }
                lockStream = new FileOutputStream(lockFile);
                lockChannel = lockStream.getChannel();
            } catch (Exception e) {
                ABTestLog.logMessage(LOG_TAG, "process lock get file exception " + e + ".  process: " + ProcessUtils.getCurrentProcessName(context));
                return LOCK_FILE_ERROR;
            }

            int result = LOCK_DEFAULT_RESULT;
            // Each try either locks and breaks, or, on the "Resource deadlock would occur"
            // message, sleeps 10 ms and retries; any other error gives -4. With lockRetryCount 10
            // and all tries failing, about 100 ms is spent and -3 returned.
            for (int i = 0; i < lockRetryCount; i++) {
                try {
                    fileLock = lockChannel.lock();
                    result = i + 1;
                    ABTestLog.logMessage(LOG_TAG, "process lock done!  process: " + ProcessUtils.getCurrentProcessName(context));
                } catch (Exception e) {
                    String msg = e.getMessage();
                    if (msg != null && msg.contains("Resource deadlock would occur")) {
                        ABTestLog.logMessage(LOG_TAG, "Resource deadlock would occur " + i + "    process: " + ProcessUtils.getCurrentProcessName(context));
                        try {
                            Thread.sleep(10);
                        } catch (InterruptedException ie) {

                        }
                        continue;
                    } else {
                        ABTestLog.logMessage(LOG_TAG, "process lock exception " + e + ".  process: " + ProcessUtils.getCurrentProcessName(context));
                        result = LOCK_EXCEPTION;
                        break;
                    }
                }
                // Reached only after a successful lock, ending the loop with result set to the
                // attempt number.
                break;
            }
            return result;
        }

        /**
         * Only the outermost release frees the file lock and closes the channel and stream; fields
         * are reset so the next acquire reopens the file.
         */
        private void release() {
            holdCount--;
            if (holdCount > 0) {
                ABTestLog.logMessage(LOG_TAG, "process unlock done. count:" + holdCount + " return directly! process: " + ProcessUtils.getCurrentProcessName(context));
                return;
            }
            if (fileLock != null) {
                try {
                    fileLock.release();
                    ABTestLog.logMessage(LOG_TAG, "process unlock done.  process: " + ProcessUtils.getCurrentProcessName(context));
                } catch (IOException e) {
                    ABTestLog.logMessage(LOG_TAG, "process unlock exception " + e + ".  process: " + ProcessUtils.getCurrentProcessName(context));
                }
            }
            IOUtils.closeQuietly(lockChannel);
            IOUtils.closeQuietly(lockStream);
            lockFile = null;
            lockStream = null;
            lockChannel = null;
            fileLock = null;
        }

    }
}
