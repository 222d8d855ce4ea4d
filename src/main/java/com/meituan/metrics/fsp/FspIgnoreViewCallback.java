package com.meituan.metrics.fsp;

import android.view.View;

import java.util.List;

/**
 * Single-method provider returning a list of View subclasses to be left out.
 */
public interface FspIgnoreViewCallback {
    // 需要排除的View Class
    List<Class<? extends View>> getIgnoredViewClasses();
}
