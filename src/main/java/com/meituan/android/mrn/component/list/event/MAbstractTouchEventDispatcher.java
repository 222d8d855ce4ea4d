/*
 * Adds touchable registration on top of React Native's JSTouchDispatcher and leaves
 * dispatchTouchEvent to subclasses.
 */
package com.meituan.android.mrn.component.list.event;

import android.view.ViewGroup;

import com.facebook.react.uimanager.JSTouchDispatcher;

import java.util.HashSet;

public abstract class MAbstractTouchEventDispatcher extends JSTouchDispatcher implements ITouchEventDispatcher {

    /**
     * Because this is a HashSet, adding the same touchable twice keeps one entry, and iteration
     * order is undefined.
     */
    protected HashSet<MTouchableInterface> touchables = new HashSet<>();

    public MAbstractTouchEventDispatcher(ViewGroup viewGroup) {
        super(viewGroup);
    }

    @Override
    public void addTouchable(MTouchableInterface touchable) {
        this.touchables.add(touchable);
    }
}
