/*
 * A source of State values that observers subscribe to.
 */
package com.meituan.epassport.base.staterx;

public interface IStateObservable {

    void subscribe(IStateObserver observer);

    State getState();
}
