/*
 * Describes a toggle row parsed from JSON and reads its current on or off state from the
 * platform's WeaklyConfigService. Besides key, route, title and a summary for each state, it holds
 * a storage key with a boolean default, a list of dependency keys, one dependent key and an enable
 * flag. Among the item beans it is the only one that stores a dependency list.
 */
package com.sankuai.saas.foundation.debug.ui.bean;

import androidx.annotation.Nullable;

import com.alibaba.fastjson.annotation.JSONField;
import com.sankuai.saas.foundation.storage.WeaklyConfigService;
import com.sankuai.saas.framework.BundlePlatform;

import java.util.List;

public class SwitchItemBean implements IItemBean{
    @JSONField(name = "key")
    private String key;
    @JSONField(name = "route")
    private String route;
    @JSONField(name = "title")
    private String title;
    @JSONField(name = "summary")
    private String summary;
    @JSONField(name = "storageKey")
    private String storageKey;
    /**
     * A primitive, so it is false when the JSON omits defaultValue.
     */
    @JSONField(name = "defaultValue")
    private boolean defaultValue;
    /**
     * Null when absent from the JSON, and getEnableDependencies returns this same reference, which
     * may be null.
     */
    @JSONField(name = "enableDependencies")
    private List<String> enableDependencies;
    @JSONField(name = "enableDependentKey")
    private String enableDependentKey;
    /**
     * Starts as true, so JSON that omits enable leaves the switch enabled.
     */
    @JSONField(name = "enable")
    private boolean enable = true;
    @JSONField(name = "summaryOn")
    private String summaryOn;
    @JSONField(name = "summaryOff")
    private String summaryOff;

    @Override
    public int getViewType() {
        return ViewType.SWITCH;
    }

    @Override
    public String getKey() {
        return key;
    }

    @Override
    public void setKey(String key) {
        this.key = key;
    }

    @Override
    public void setEnableDependencies(List<String> dependencies) {
        this.enableDependencies = dependencies;
    }

    @Override
    public String getEnableDependentKey() {
        return enableDependentKey;
    }

    @Override
    public void setEnableDependentKey(String key) {
        this.enableDependentKey = key;
    }

    @Override
    public boolean isEnable() {
        return enable;
    }

    @Override
    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    @Nullable
    @Override
    public List<String> getEnableDependencies() {
        return enableDependencies;
    }

    public String getRoute() {
        return route;
    }

    public void setRoute(String route) {
        this.route = route;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public boolean isDefaultValue() {
        return defaultValue;
    }

    public void setDefaultValue(boolean defaultValue) {
        this.defaultValue = defaultValue;
    }

    /**
     * Looks up the service on every call and asks for the boolean stored under storageKey, falling
     * back to defaultValue. For example, with nothing stored and defaultValue false, the switch
     * reads as off. The result is not cached, so a changed stored value shows on the next call.
     */
    public boolean getCheckedState(){
        return BundlePlatform.getService(WeaklyConfigService.class).
                getBoolean(storageKey, defaultValue);
    }

    public String getStorageKey() {
        return storageKey;
    }

    public void setStorageKey(String storageKey) {
        this.storageKey = storageKey;
    }

    public String getSummaryOn() {
        return summaryOn;
    }

    public void setSummaryOn(String summaryOn) {
        this.summaryOn = summaryOn;
    }

    public String getSummaryOff() {
        return summaryOff;
    }

    public void setSummaryOff(String summaryOff) {
        this.summaryOff = summaryOff;
    }
}
