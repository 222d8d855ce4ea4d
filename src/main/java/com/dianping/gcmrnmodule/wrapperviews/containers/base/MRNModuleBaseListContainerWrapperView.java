package com.dianping.gcmrnmodule.wrapperviews.containers.base;

import android.annotation.SuppressLint;
import android.view.View;

import com.dianping.gcmrnmodule.wrapperviews.MRNModuleBaseWrapperView;
import com.facebook.react.bridge.ReactContext;

import java.util.ArrayList;
import java.util.List;

/**
 * A container holding a list of pieces: its info is the infos its children give, in their order.
 */
@SuppressLint("ViewConstructor")
public abstract class MRNModuleBaseListContainerWrapperView<T> extends MRNModuleBaseWrapperView<List<T>> {

    public MRNModuleBaseListContainerWrapperView(ReactContext reactContext) {
        super(reactContext);
    }

    /** The info that child gives in this list, or null if it gives none. */
    public abstract T extractViewInfo(MRNModuleBaseWrapperView<?> childWrapperView);

    @Override
    public List<T> getInfo() {
        List<T> infos = new ArrayList<>();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof MRNModuleBaseWrapperView) {
                T info = extractViewInfo((MRNModuleBaseWrapperView<?>) child);
                if (info != null) {
                    infos.add(info);
                }
            }
        }
        return infos;
    }
}
