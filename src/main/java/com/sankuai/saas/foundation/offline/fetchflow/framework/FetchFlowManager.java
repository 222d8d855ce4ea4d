/*
 * Runs configured fetch rules. Rules are registered by id, a trigger manager decides when each one
 * fires, and each firing calls the rule's API and routes the response either to a native callback
 * or through the local cache to JS. initialize() must run before the other methods, because it
 * creates the cache, API, conflict, notifier and trigger helpers that registerRule, start, stop
 * and executeRule use. The rules map is shared by registration, manual triggering and the trigger
 * callback. handleTrigger looks a rule up only when its trigger fires, so a firing for an id that
 * is no longer registered is just logged.
 */
package com.sankuai.saas.foundation.offline.fetchflow.framework;

import android.text.TextUtils;

import com.sankuai.saas.foundation.offline.OfflineConfig;
import com.sankuai.saas.foundation.offline.fetchflow.framework.cache.CacheManager;
import com.sankuai.saas.foundation.offline.fetchflow.framework.cache.ConflictResolver;
import com.sankuai.saas.foundation.offline.fetchflow.framework.model.FetchFlowWork;
import com.sankuai.saas.foundation.offline.fetchflow.framework.network.ApiExecutor;
import com.sankuai.saas.foundation.offline.fetchflow.framework.notify.JsNotifier;
import com.sankuai.saas.foundation.offline.fetchflow.framework.trigger.TriggerManager;
import com.sankuai.saas.foundation.offline.fetchflow.framework.util.FetchFlowLogger;

import java.util.HashMap;
import java.util.Map;

import rx.Observable;

/**
 * 提供配置化的数据查询、加工、持久化和植入能力
 */
public class FetchFlowManager {
    private static final String TAG = "FetchFlow";

    /**
     * volatile so the double-checked locking in getInstance cannot hand another thread a reference
     * to a partly constructed instance.
     */
    private static volatile FetchFlowManager instance;

    /**
     * Stops initialize() from running twice; once it is true, the helper fields below stay set for
     * the life of the singleton.
     */
    private boolean isInitialized = false;
    private CacheManager cacheManager;
    private ApiExecutor apiExecutor;
    private ConflictResolver conflictResolver;
    private JsNotifier jsNotifier;
    private TriggerManager triggerManager;


    // 存储已注册的规则
    private final Map<String, FetchFlowWork> rules = new HashMap<>();

    private FetchFlowManager() {
    }

    public static FetchFlowManager getInstance() {
        if (instance == null) {
            synchronized (FetchFlowManager.class) {
                // Second check inside the lock, because another thread may have created the
                // instance while this one waited.
                if (instance == null) {
                    instance = new FetchFlowManager();
                }
            }
        }
        return instance;
    }

    public void initialize() {
        if (isInitialized) {
            FetchFlowLogger.reportNormal(TAG, "FetchFlow already initialized");
            return;
        }
        this.cacheManager = new CacheManager();
        this.apiExecutor = new ApiExecutor();
        this.conflictResolver = new ConflictResolver();
        this.jsNotifier = new JsNotifier();
        // The trigger manager reports each firing by rule id back into handleTrigger, which is how
        // both scheduled and manual triggers reach executeRule.
        this.triggerManager = new TriggerManager(this::handleTrigger);
        isInitialized = true;
        FetchFlowLogger.reportNormal(TAG, "FetchFlow initialized");
    }

    /**
     * 注册规则（支持更新已存在规则）
     */
    public Observable<Boolean> registerRule(FetchFlowWork rule) {
        // fromCallable defers the work until subscription, so nothing is registered unless the
        // caller subscribes. An exception from checkValid reaches the subscriber as onError and
        // leaves the map unchanged.
        return Observable.fromCallable(() -> {
            rule.checkValid();
            String ruleId = rule.getId();
            // Registering an existing id again replaces the rule. The old rule's triggers are
            // removed first so they do not keep firing alongside the new ones.
            if (rules.containsKey(ruleId)) {
                FetchFlowLogger.reportNormal(TAG, "Rule already exists, update: " + ruleId);
                // 先注销旧规则的触发器
                triggerManager.unregisterTriggers(ruleId);
            }

            rules.put(ruleId, rule);
            triggerManager.registerTriggers(rule);
            FetchFlowLogger.reportNormal(TAG, "Rule registered successfully: " + ruleId);
            return true;
        });

    }

    /**
     * 注销规则
     */
    public void unregisterRule(String ruleId) {
        // Unknown ids are ignored: remove returns null and no triggers are touched.
        FetchFlowWork removed = rules.remove(ruleId);
        if (removed != null) {
            triggerManager.unregisterTriggers(ruleId);
            FetchFlowLogger.reportNormal(TAG, "Rule unregistered: " + ruleId);
        }
    }

    /**
     * 启动引擎
     */
    public void start() {
        triggerManager.start();
    }

    /**
     * 停止引擎
     */
    public void stop() {
        triggerManager.stop();
    }

    /**
     * 手动触发规则
     */
    public Observable<Boolean> triggerRule(final String ruleName) {
        // Also deferred until subscription. An unknown name ends in onError with
        // IllegalArgumentException, and no trigger call is made.
        return Observable.fromCallable(() -> {
            if (!rules.containsKey(ruleName)) {
                FetchFlowLogger.reportError(TAG, "Rule not found: " + ruleName);
                throw new IllegalArgumentException("Rule not found: " + ruleName);
            }
            // Goes through the trigger manager, so execution arrives through handleTrigger exactly
            // as a scheduled firing does.
            triggerManager.manualTrigger(ruleName);
            FetchFlowLogger.reportNormal(TAG, "maunal triggerRule successfully: " + ruleName);
            return true;
        });
    }

    /**
     * 触发器回调处理
     */
    private void handleTrigger(String ruleName) {
        FetchFlowWork rule = rules.get(ruleName);
        if (rule != null) {
            executeRule(rule);
        } else {
            FetchFlowLogger.reportError(TAG, "Rule not found for trigger: " + ruleName);
        }
    }

    /**
     * 执行数据处理流程
     */
    private void executeRule(FetchFlowWork rule) {
        // The request runs through the API executor, and every outcome is handled in the callback
        // below.
        FetchFlowLogger.reportNormal(TAG, "Executing rule: " + rule.getId());
        // 调用 API
        apiExecutor.executeRequest(rule.getRequestConfig(), new ApiExecutor.ApiCallback() {
            @Override
            public void onSuccess(String response) {
                // Order on success: a native callback alone receives the raw response. Otherwise,
                // with no cache policy, JS gets the raw response with code 0. Otherwise the cached
                // copy is read, resolved against the response, saved, and the saved value is sent
                // to JS.
                FetchFlowLogger.reportFetchSuccess(rule.getId());
                // 如果配置为原生回调，则调用原生回调
                if (rule.getNativeCallback() != null) {
                    rule.getNativeCallback().onSuccess(response);
                    FetchFlowLogger.reportNormal(TAG, "Rule executed successfully (native callback): " + rule.getId());
                    return;
                }
                // 如果没有配置缓存，则直接通知 JS
                if (rule.getCachePolicy() == null) {
                    jsNotifier.notifyDataReceived(rule.getNotifyEventName(), 0, response);
                    return;
                }
                // The old value must be read before saveData overwrites it, because both
                // resolveConflict and the later change check compare against it.
                String oldData = cacheManager.getData(rule.getCachePolicy());
                // 冲突处理
                String finalData = conflictResolver.resolveConflict(rule, oldData, response);
                // 持久化数据
                cacheManager.saveData(rule.getCachePolicy(), finalData);
                // 通知 JS 数据已接收
                jsNotifier.notifyDataReceived(rule.getNotifyEventName(), 0, finalData);
                // 如果配置了变更通知，且有变化，则通知 JS 数据已更新
                if (!TextUtils.isEmpty(rule.getCachePolicy().getNotifyUpdate()) && conflictResolver.isDataUpdated(oldData, finalData)) {
                    // Reached only when an update event name is set and isDataUpdated finds a
                    // structural change. For example, old {"a":1,"b":2} and new {"b":2,"a":1}
                    // differ as text but count as unchanged, so no update event is sent.
                    FetchFlowLogger.reportNormal(TAG, "Rule executed successfully: " + rule.getId() + ", notifyUpdate: " + rule.getCachePolicy().getNotifyUpdate());
                    jsNotifier.notifyDataUpdate(rule.getCachePolicy().getNotifyUpdate(), finalData);
                }
                FetchFlowLogger.reportNormal(TAG, "Rule executed successfully: " + rule.getId());
            }

            @Override
            public void onFailure(int httpCode, Throwable error) {
                // On failure a native callback again takes precedence. JS receives the HTTP code
                // with the last cached value, or null when the rule has no cache policy, so a page
                // can fall back to stale data.
                FetchFlowLogger.reportFetchFailure(rule.getId());
                FetchFlowLogger.reportError(TAG, "Rule execution failed: " + rule.getId() + ", error: " + error.getMessage());
                if (rule.getNativeCallback() != null) {
                    rule.getNativeCallback().onFailure(httpCode, error);
                    return;
                }
                // 如果没有配置缓存，则直接通知 JS
                if (rule.getCachePolicy() == null) {
                    jsNotifier.notifyDataReceived(rule.getNotifyEventName(), httpCode, null);
                    return;
                }
                String data = cacheManager.getData(rule.getCachePolicy());
                jsNotifier.notifyDataReceived(rule.getNotifyEventName(), httpCode, data);
            }
        });
    }

    /**
     * 清除缓存
     */
    public void clearCache(String key) {
        // Works on raw storage keys, the same namespace that rules' CacheConfig keys are saved
        // under.
        cacheManager.clearCache(key);
    }

    /**
     * 获取缓存数据
     */
    public String getCachedData(String key) {
        // Returns null when nothing is stored under the key.
        return cacheManager.getData(key);
    }

    public boolean isValid() {
        // Both must hold: initialize() has run, and the offline config enables fetch flow.
        return isInitialized && OfflineConfig.getInstance().isFetchFlowEnable();

    }
}
