/*
 * Declares a view item that exposes its DynamicModuleViewItemData and accepts a
 * ComputeViewInputListener.
 */
package com.dianping.shield.dynamic.protocols;

import com.dianping.shield.dynamic.objects.DynamicModuleViewItemData;

public interface IDynamicModuleViewItem {
    void setComputeViewInputListener(ComputeViewInputListener listener);
    DynamicModuleViewItemData getViewItemData();
}
