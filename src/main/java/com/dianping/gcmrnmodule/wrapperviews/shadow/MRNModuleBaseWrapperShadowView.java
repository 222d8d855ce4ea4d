package com.dianping.gcmrnmodule.wrapperviews.shadow;

import com.facebook.react.uimanager.LayoutShadowNode;

/**
 * The shadow node of the MRN module wrapper views.
 */
public class MRNModuleBaseWrapperShadowView extends LayoutShadowNode {
}
