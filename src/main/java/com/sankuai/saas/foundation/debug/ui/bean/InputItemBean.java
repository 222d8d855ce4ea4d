/*
 * Describes an input row parsed from JSON: a key, route, title and a list of entries, each with a
 * label, a storage key and a string default. It can be enabled or disabled and can name one
 * dependent key, but it keeps no dependency list of its own, because setEnableDependencies
 * discards its argument and getEnableDependencies returns null.
 */
package com.sankuai.saas.foundation.debug.ui.bean;

import androidx.annotation.Nullable;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

public class InputItemBean implements IItemBean{
    @JSONField(name = "key")
    private String key;
    @JSONField(name = "route")
    private String route;
    @JSONField(name = "title")
    private String title;
    @JSONField(name = "entries")
    private List<Entry> entries;
    /**
     * Starts as true, so JSON that omits enable leaves the row enabled; only an explicit false
     * disables it.
     */
    @JSONField(name = "enable")
    private boolean enable = true;
    /**
     * Stored and returned unchanged; nothing in this class reads it to change the enable flag.
     */
    @JSONField(name = "enableDependentKey")
    private String enableDependentKey;

    @Override
    public int getViewType() {
        return ViewType.INPUT;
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
        return null;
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

    public List<Entry> getEntries() {
        return entries;
    }

    public void setEntries(List<Entry> entries) {
        this.entries = entries;
    }

    /**
     * One field of the input row; each entry has its own storage key, so a single row can hold
     * several stored values.
     */
    public static class Entry {
        @JSONField(name = "desc")
        private String desc;
        @JSONField(name = "storageKey")
        private String storageKey;
        @JSONField(name = "defaultValue")
        private String defaultValue;

        public String getDesc() {
            return desc;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public String getStorageKey() {
            return storageKey;
        }

        public void setStorageKey(String storageKey) {
            this.storageKey = storageKey;
        }

        public String getDefaultValue() {
            return defaultValue;
        }

        public void setDefaultValue(String defaultValue) {
            this.defaultValue = defaultValue;
        }
    }
}
