package com.dianping.gcmrnmodule.wrapperviews.items.viewitems;

import android.annotation.SuppressLint;

import com.dianping.gcmrnmodule.wrapperviews.MRNModuleBaseWrapperView;
import com.dianping.shield.dynamic.model.view.ViewInfo;
import com.facebook.react.bridge.ReactContext;

/**
 * A view of the page (the React children it wraps) as a Shield view; its info is that view's model.
 */
@SuppressLint("ViewConstructor")
public class MRNModuleViewItemWrapperView extends MRNModuleBaseWrapperView<ViewInfo> {

    private final ViewInfo info;

    public MRNModuleViewItemWrapperView(ReactContext reactContext) {
        this(reactContext, new ViewInfo());
    }

    protected MRNModuleViewItemWrapperView(ReactContext reactContext, ViewInfo info) {
        super(reactContext);
        this.info = info;
    }

    @Override
    public ViewInfo getInfo() {
        return info;
    }
}
