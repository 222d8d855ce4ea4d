package com.android.meituan.multiprocess;

/**
 * A module's manager in a process, registered with its binder under a process and key
 * (IPCInitializer.registerService).
 */
public abstract class BaseModuleManager {
}
