/*
 * Plain model of one offline work as read from caller parameters: its chain and work ids,
 * dependencies, default response, request and retry settings, whether it closes its chain, and a
 * free-form extra string. Converter.parse fills it through the setters, and isValid checks the
 * fields that must be present.
 */
package com.sankuai.saas.foundation.offline.framework.model;

import android.text.TextUtils;

import java.util.List;
import java.util.Map;

public class OfflineWork {

    private String chainId;
    private String workId;
    private List<Dependency> dependencies;
    /**
     * Raw map; Converter stores the caller's defaultResponse here after converting it with
     * toHashMap.
     */
    private Map defaultResponse;
    private RequestConfig requestConfig;
    private RetryPolicy retryPolicy;
    private boolean chainCompleted;
    private String extra;

    public String getChainId() {
        return chainId;
    }

    public Map getDefaultResponse() {
        return defaultResponse;
    }

    public List<Dependency> getDependencies() {
        return dependencies;
    }

    public String getExtra() {
        return extra;
    }

    public RequestConfig getRequestConfig() {
        return requestConfig;
    }

    public RetryPolicy getRetryPolicy() {
        return retryPolicy;
    }

    public String getWorkId() {
        return workId;
    }

    public boolean isChainCompleted() {
        return chainCompleted;
    }

    /**
     * Valid only when both ids are non-empty and both defaultResponse and requestConfig are set;
     * dependencies, retryPolicy and extra may still be null, so readers must check them.
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(chainId)
                && !TextUtils.isEmpty(workId)
                && defaultResponse != null
                && requestConfig != null;
    }

    public void setChainId(String chainId) {
        this.chainId = chainId;
    }

    public void setChainCompleted(boolean chainCompleted) {
        this.chainCompleted = chainCompleted;
    }

    public void setDefaultResponse(Map defaultResponse) {
        this.defaultResponse = defaultResponse;
    }

    public void setDependencies(List<Dependency> dependencies) {
        this.dependencies = dependencies;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setRequestConfig(RequestConfig requestConfig) {
        this.requestConfig = requestConfig;
    }

    public void setRetryPolicy(RetryPolicy retryPolicy) {
        this.retryPolicy = retryPolicy;
    }

    public void setWorkId(String workId) {
        this.workId = workId;
    }
}
