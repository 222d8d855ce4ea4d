package com.dianping.gcmrnmodule.wrapperviews.items.viewitems.headerfooter;

import android.annotation.SuppressLint;

import com.dianping.gcmrnmodule.wrapperviews.items.viewitems.MRNModuleViewItemWrapperView;
import com.dianping.shield.dynamic.model.view.HeaderFooterViewInfo;
import com.facebook.react.bridge.ReactContext;

/**
 * A view of the page as a section's header or footer view.
 */
@SuppressLint("ViewConstructor")
public class MRNModuleHeaderFooterViewItemWrapperView extends MRNModuleViewItemWrapperView {

    public MRNModuleHeaderFooterViewItemWrapperView(ReactContext reactContext) {
        super(reactContext, new HeaderFooterViewInfo());
    }
}
