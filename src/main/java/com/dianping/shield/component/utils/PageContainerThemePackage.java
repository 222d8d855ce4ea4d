package com.dianping.shield.component.utils;

import com.dianping.shield.component.R;

/**
 * A page-container theme: the layout of the load/error/empty view (0 for none) and the text its
 * error state shows by default.
 */
public class PageContainerThemePackage {

    public int getLoadErrorEmptyLayoutRes() {
        return R.layout.voyager_load_error_empty_layout;
    }

    public String getDefaultErrorText() {
        return "网络连接失败 点击重新加载";
    }
}
