/*
 * Contract for custom components: canHandle says whether an implementation claims a package name,
 * view id and params, and createView builds the View.
 */
package com.meituan.msi.component;

import android.view.View;

import com.meituan.msi.bean.MsiContext;

/**
 * @Description 自定义组件接口
 */
public interface IMsiComponent<T> {
    View createView(String componentPackageName, String viewId, T params, MsiContext context);

    // 判断是否属于自定义组件
    boolean canHandle(String componentPackageName, String viewId, T params);
}
