/*
 * Common contract for every debug board row: a view type used to pick the holder, an optional key,
 * and an enable state with a list of dependency keys and a single dependent key.
 */
package com.sankuai.saas.foundation.debug.ui.bean;

import androidx.annotation.Nullable;

import java.util.List;

public interface IItemBean {
    @ViewType int getViewType();
    String getKey();
    void setKey(String key);
    void setEnableDependencies(List<String> dependencies);
    String getEnableDependentKey();
    void setEnableDependentKey(String key);
    boolean isEnable();
    void setEnable(boolean enable);
    @Nullable List<String> getEnableDependencies();
}
