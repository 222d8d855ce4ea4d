package com.dianping.gcmrnmodule.wrapperviews.items.viewitems.dragrefresh;

import android.annotation.SuppressLint;

import com.dianping.gcmrnmodule.wrapperviews.items.viewitems.MRNModuleViewItemWrapperView;
import com.dianping.shield.dynamic.model.view.DragRefreshViewInfo;
import com.facebook.react.bridge.ReactContext;

/**
 * A view of the page as the page's pull-to-refresh view.
 */
@SuppressLint("ViewConstructor")
public class MRNModuleDragRefreshViewItemWrapperView extends MRNModuleViewItemWrapperView {

    public MRNModuleDragRefreshViewItemWrapperView(ReactContext reactContext) {
        super(reactContext, new DragRefreshViewInfo());
    }
}
