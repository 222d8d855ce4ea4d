/*
 * Factory for AssembleStateObservable; the no-argument form starts the source list at capacity 3.
 */
package com.meituan.epassport.base.staterx;

public class StateObservable {

    public static AssembleStateObservable create() {
        return new AssembleStateObservable();
    }

    public static AssembleStateObservable create(int capacity) {
        return new AssembleStateObservable(capacity);
    }
}
