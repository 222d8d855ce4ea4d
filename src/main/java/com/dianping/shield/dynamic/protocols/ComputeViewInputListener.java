/*
 * Declares a single-method callback that receives a non-null DynamicModuleViewItemData.
 */
package com.dianping.shield.dynamic.protocols;

import com.dianping.shield.dynamic.objects.DynamicModuleViewItemData;

import org.jetbrains.annotations.NotNull;

public interface ComputeViewInputListener {
    void onComputeView(@NotNull DynamicModuleViewItemData data);
}
