// Stand-in for the hot-patch engine's executor callback: told when a patch run starts and ends.
package com.meituan.robust.assistant;

public interface PatchExecutorStartEndCallBack {
    void start();

    void end();
}
