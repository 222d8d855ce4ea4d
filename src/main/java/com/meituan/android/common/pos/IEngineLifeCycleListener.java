/*
 * Two callbacks an implementer receives on engine start and stop.
 */
package com.meituan.android.common.pos;

public interface IEngineLifeCycleListener {
    void onEngineStart();

    void onEngineStop();
}
