/*
 * Base observer that routes onNext to onStateChanged, so subclasses handle both in one method.
 */
package com.meituan.epassport.base.staterx;

public abstract class AbstractStateObserver implements IStateObserver {

    @Override
    public void onNext(State state) {
        onStateChanged(state);
    }

    @Override
    public abstract void onStateChanged(State state);
}
