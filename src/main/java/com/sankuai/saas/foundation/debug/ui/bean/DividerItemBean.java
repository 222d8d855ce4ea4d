/*
 * Describes a divider row that carries no data: it has no key, no dependent key and no
 * dependencies, reports itself always enabled, and ignores every setter.
 */
package com.sankuai.saas.foundation.debug.ui.bean;

import androidx.annotation.Nullable;

import java.util.List;

public class DividerItemBean implements IItemBean{

    @Override
    public int getViewType() {
        return ViewType.DIVIDER;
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

    /**
     * Always true, so a divider is never shown as disabled, even after a call to setEnable(false).
     */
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


}
