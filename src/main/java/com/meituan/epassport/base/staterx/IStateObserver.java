/*
 * Receives State values through onNext or onStateChanged.
 */
package com.meituan.epassport.base.staterx;

public interface IStateObserver {

    void onNext(State state);

    void onStateChanged(State state);
}
