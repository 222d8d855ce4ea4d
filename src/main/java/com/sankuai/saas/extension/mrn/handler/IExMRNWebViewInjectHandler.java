/*
 * Factory contract for building a non-null Android View from a Context, optionally with an
 * AttributeSet and a default style attribute, mirroring the three standard View constructors.
 */
package com.sankuai.saas.extension.mrn.handler;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.NonNull;

/**
 * 注入ex_mrn模块中Webview相关属性
 */
public interface IExMRNWebViewInjectHandler {

    @NonNull
    View createView(Context context);

    @NonNull
    View createViewWithAttributes(Context context, AttributeSet attrs);

    @NonNull
    View createViewWithAttributesAndStyle(Context context, AttributeSet attrs, int defStyleAttr);
}
