package com.dianping.gcmrnmodule.wrapperviews.containers.base;

import android.annotation.SuppressLint;
import android.view.View;

import com.dianping.gcmrnmodule.wrapperviews.MRNModuleBaseWrapperView;
import com.facebook.react.bridge.ReactContext;

/**
 * A container holding one piece: its info is the info its first fitting child gives.
 */
@SuppressLint("ViewConstructor")
public abstract class MRNModuleBaseItemContainerWrapperView<T> extends MRNModuleBaseWrapperView<T> {

    public MRNModuleBaseItemContainerWrapperView(ReactContext reactContext) {
        super(reactContext);
    }

    /** The info that child gives in this container, or null if it gives none. */
    public abstract T extractViewInfo(MRNModuleBaseWrapperView<?> childWrapperView);

    public T getChildInfo() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof MRNModuleBaseWrapperView) {
                T info = extractViewInfo((MRNModuleBaseWrapperView<?>) child);
                if (info != null) {
                    return info;
                }
            }
        }
        return null;
    }

    @Override
    public T getInfo() {
        return getChildInfo();
    }
}
