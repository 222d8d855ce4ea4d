/*
 * Single-method callback that is handed a CustomWidgetManager through apply.
 */
package com.meituan.sankuai.navisdk_ui.option;

import com.meituan.sankuai.navisdk_ui.customisation.CustomWidgetManager;

public interface IWidgetCustomizationHandle {
    void apply(CustomWidgetManager manager);
}
