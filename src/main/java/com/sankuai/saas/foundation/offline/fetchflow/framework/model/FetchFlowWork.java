/*
 * Describes one fetch rule: the request to send, the triggers that start it, an optional cache
 * policy and toast, and where the result goes, which is a JS event name or a NativeCallback. All
 * fields are filled through setters, so checkValid must be called after they are set and before
 * the rule is used. It throws IllegalArgumentException at the first required piece that is
 * missing.
 */
package com.sankuai.saas.foundation.offline.fetchflow.framework.model;

import java.util.List;

/**
 * 异步获取规则类
 * 包含 id、request、trigger、cachePolicy 等字段
 */
public class FetchFlowWork {

    private String id;

    private RequestConfig requestConfig;

    private List<TriggerConfig> trigger;

    private CacheConfig cachePolicy;

    private String notifyEventName;

    private String toast;

    /**
     * Native target for the result, set instead of or alongside notifyEventName; checkValid needs
     * at least one of the two.
     */
    private NativeCallback nativeCallback;

    /**
     * The checks run in the order id, request, URL, triggers, result target, so the message names
     * only the first problem. cachePolicy and toast are optional and are not checked.
     */
    public void checkValid() {
        // 验证id是否存在
        if (id == null || id.trim().isEmpty()) {
            throw new IllegalArgumentException("Rule ID cannot be null or empty");
        }

        // 验证request内容是否存在
        if (requestConfig == null) {
            throw new IllegalArgumentException("Request config cannot be null");
        }
        // Only the URL of the request is checked here; method, headers and params may be absent.
        if (requestConfig.getUrl() == null || requestConfig.getUrl().trim().isEmpty()) {
            throw new IllegalArgumentException("Request URL cannot be null or empty");
        }

        // 验证trigger是否不为空
        if (trigger == null || trigger.isEmpty()) {
            throw new IllegalArgumentException("At least one trigger must be defined");
        }

        // Unlike id, notifyEventName is not trimmed, so a name of " " counts as set. Setting both
        // targets also passes.
        if (nativeCallback == null && (notifyEventName == null || notifyEventName.isEmpty())) {
            throw new IllegalArgumentException("Either notifyEventName or nativeCallback must be set");
        }
    }

    // ========== Getter/Setter 方法 ==========

    public CacheConfig getCachePolicy() {
        return cachePolicy;
    }

    public String getId() {
        return id;
    }

    public NativeCallback getNativeCallback() {
        return nativeCallback;
    }

    public String getNotifyEventName() {
        return notifyEventName;
    }

    public RequestConfig getRequestConfig() {
        return requestConfig;
    }

    public String getToast() {
        return toast;
    }

    public List<TriggerConfig> getTrigger() {
        return trigger;
    }

    public void setCachePolicy(CacheConfig cachePolicy) {
        this.cachePolicy = cachePolicy;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setNativeCallback(NativeCallback nativeCallback) {
        this.nativeCallback = nativeCallback;
    }

    public void setNotifyEventName(String notifyEventName) {
        this.notifyEventName = notifyEventName;
    }

    public void setRequestConfig(RequestConfig requestConfig) {
        this.requestConfig = requestConfig;
    }

    public void setToast(String toast) {
        this.toast = toast;
    }

    public void setTrigger(List<TriggerConfig> trigger) {
        this.trigger = trigger;
    }

    /**
     * 请求执行回调接口
     */
    public interface NativeCallback {
        /**
         * 请求失败时调用
         *
         * @param error 错误信息
         */
        void onFailure(int errorCode, Throwable error);

        /**
         * 请求成功时调用
         *
         * @param data 响应数据
         */
        void onSuccess(String data);
    }

}
