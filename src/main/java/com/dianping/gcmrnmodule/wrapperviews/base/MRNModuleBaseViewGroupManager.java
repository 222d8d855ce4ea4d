package com.dianping.gcmrnmodule.wrapperviews.base;

import android.view.View;

import com.dianping.gcmrnmodule.wrapperviews.MRNModuleBaseWrapperView;
import com.dianping.gcmrnmodule.wrapperviews.shadow.MRNModuleBaseWrapperShadowView;
import com.facebook.react.uimanager.LayoutShadowNode;
import com.facebook.react.uimanager.ViewGroupManager;

/**
 * Manager of the MRN module wrapper views: each child the page puts in one is checked first.
 */
public abstract class MRNModuleBaseViewGroupManager<T extends MRNModuleBaseWrapperView> extends ViewGroupManager<T> {

    @Override
    public LayoutShadowNode createShadowNodeInstance() {
        return createMRNModuleShadowNode();
    }

    @Override
    public Class<? extends LayoutShadowNode> getShadowNodeClass() {
        return MRNModuleBaseWrapperShadowView.class;
    }

    public LayoutShadowNode createMRNModuleShadowNode() {
        return new MRNModuleBaseWrapperShadowView();
    }

    @Override
    public void addView(T parent, View child, int index) {
        checkChildren(parent, child, index);
        super.addView(parent, child, index);
    }

    /** Checks a child the page puts in parent at index; any child passes here. */
    public void checkChildren(T parent, View child, int index) {
    }
}
