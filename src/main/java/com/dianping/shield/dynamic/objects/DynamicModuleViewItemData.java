package com.dianping.shield.dynamic.objects;

import com.dianping.shield.dynamic.utils.DMConstant;

/**
 * The data of one view item of a dynamic module, as its loaders and input listeners hand it on.
 */
public class DynamicModuleViewItemData {

    public String identifier;

    /** Picks the creator DynamicModuleView.createInstance asks for the item's view. */
    public DMConstant.DynamicModuleViewType viewType;
}
