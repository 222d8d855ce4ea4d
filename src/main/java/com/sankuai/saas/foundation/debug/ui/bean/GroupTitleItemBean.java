/*
 * Describes a group heading row whose title and nested option beans are filled from the JSON
 * fields title and options. Like the divider, it has no key or dependencies, stays enabled and
 * ignores the key, dependency and enable setters.
 */
package com.sankuai.saas.foundation.debug.ui.bean;

import androidx.annotation.Nullable;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

public class GroupTitleItemBean implements IItemBean{

    @JSONField(name = "title")
    private String title;
    /**
     * Holds the child item beans under this heading; this class only stores the list and does not
     * render or flatten it.
     */
    @JSONField(name = "options")
    private List<IItemBean> options;

    @Override
    public int getViewType() {
        return ViewType.GROUP_TITLE;
    }

    @Override
    public String getKey() {
        return null;
    }

    @Override
    public void setKey(String key) {

    }

    @Override
    public void setEnableDependencies(List<String> dependencies) {

    }

    @Override
    public String getEnableDependentKey() {
        return null;
    }

    @Override
    public void setEnableDependentKey(String key) {

    }

    @Override
    public boolean isEnable() {
        return true;
    }

    @Override
    public void setEnable(boolean enable) {

    }

    @Nullable
    @Override
    public List<String> getEnableDependencies() {
        return null;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<IItemBean> getOptions() {
        return options;
    }

    public void setOptions(
            List<IItemBean> options) {
        this.options = options;
    }
}
