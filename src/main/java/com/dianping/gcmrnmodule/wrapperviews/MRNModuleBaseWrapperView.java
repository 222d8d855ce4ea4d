package com.dianping.gcmrnmodule.wrapperviews;

import android.annotation.SuppressLint;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.views.view.ReactViewGroup;

/**
 * A React view of an MRN module page that stands for one piece of the Shield page it describes
 * (a view, a cell, or a container of them); its info is that piece's model.
 */
@SuppressLint("ViewConstructor")
public abstract class MRNModuleBaseWrapperView<T> extends ReactViewGroup {

    public MRNModuleBaseWrapperView(ReactContext reactContext) {
        super(reactContext);
    }

    public abstract T getInfo();
}
