package com.dianping.gcmrnmodule.wrapperviews.items.viewitems.extra;

import android.annotation.SuppressLint;

import com.dianping.gcmrnmodule.wrapperviews.items.viewitems.MRNModuleViewItemWrapperView;
import com.dianping.shield.dynamic.model.view.ExtraViewInfo;
import com.facebook.react.bridge.ReactContext;

/**
 * A view of the page as a page's extra view (its background or mask).
 */
@SuppressLint("ViewConstructor")
public class MRNModuleExtraViewItemWrapperView extends MRNModuleViewItemWrapperView {

    public MRNModuleExtraViewItemWrapperView(ReactContext reactContext) {
        super(reactContext, new ExtraViewInfo());
    }
}
