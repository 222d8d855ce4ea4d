/*
 * Adds no behaviour of its own: a view container wrapper that passes the React context straight to
 * MRNModuleViewContainerWrapperView.
 */
package com.dianping.gcmrnmodule.wrapperviews.containers.viewscontainer;

import android.annotation.SuppressLint;

import com.facebook.react.bridge.ReactContext;

@SuppressLint("ViewConstructor")
public class MRNModuleBackgroundViewContainerWrapperView extends MRNModuleViewContainerWrapperView {

    public MRNModuleBackgroundViewContainerWrapperView(ReactContext context) {
        super(context);
    }

}
