/*
 * Describes a plain text row parsed from JSON with a key, route, title and summary. It keeps an
 * enable flag and a dependent key but holds no dependency list: the setter drops its argument and
 * the getter returns null.
 */
package com.sankuai.saas.foundation.debug.ui.bean;

import androidx.annotation.Nullable;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

public class TextItemBean implements IItemBean{
    @JSONField(name = "key")
    private String key;
    @JSONField(name = "route")
    private String route;
    /**
     * Title and summary have no defaults and stay null when missing from the JSON.
     */
    @JSONField(name = "title")
    private String title;
    @JSONField(name = "summary")
    private String summary;
    /**
     * Starts as true, so JSON without an enable field produces an enabled row.
     */
    @JSONField(name = "enable")
    private boolean enable = true;
    /**
     * Kept only so callers can read it back; this class does not use it when deciding whether the
     * row is enabled.
     */
    @JSONField(name = "enableDependentKey")
    private String enableDependentKey;

    @Override
    public int getViewType() {
        return ViewType.TEXT;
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

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

}
