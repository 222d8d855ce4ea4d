package com.dianping.shield.dynamic.objects;

import android.content.Context;
import android.view.View;

import com.dianping.shield.dynamic.mapping.DynamicMappingInterface;
import com.dianping.shield.dynamic.mapping.DynamicViewDataMapping;

/**
 * The view of one dynamic module item, built by the creator registered for its view type.
 */
public abstract class DynamicModuleView {

    /**
     * The view from the creator that DynamicViewDataMapping holds for the data's view type; null when none is registered.
     */
    public static DynamicModuleView createInstance(DynamicModuleViewItemData data) {
        if (data == null || data.viewType == null) {
            return null;
        }
        DynamicMappingInterface.ViewDataCreator creator = DynamicViewDataMapping.INSTANCE.getCreators().get(data.viewType);
        return creator == null ? null : creator.createView();
    }

    public abstract void initView(Object additionInfo, Context context, DynamicModuleViewItemData data);

    public abstract void updateView(Object additionInfo, DynamicModuleViewItemData data);

    public abstract View getView();
}
