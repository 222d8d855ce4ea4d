/*
 * Declares a single-method callback that takes one DynamicModuleViewItemData.
 */
package com.dianping.shield.dynamic.protocols;

import com.dianping.shield.dynamic.objects.DynamicModuleViewItemData;

public interface LoadItemListener {
    void onLoadItem(DynamicModuleViewItemData itemData);
}
