package com.meituan.android.loader;

/**
 * Told once when the dynamic loader has been initialised (it has the app's context and the host's
 * parameters), so a part can then ask whether its module is available, load it or download it.
 */
public interface DynLoaderInitListener {
    void onInitFinished();
}
