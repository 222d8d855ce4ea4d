/*
 * Loads the shared native library once and initializes a single ByteHook, recording the outcome in
 * a volatile state code.
 */
package com.meituan.android.common.metricx;

import androidx.annotation.NonNull;

import com.meituan.android.common.metricx.bytehook.ByteHook;
import com.meituan.android.common.metricx.bytehook.ByteHookConfig;

// nativetools共用的部分
public class NativeTools {
    public final static int STATE_UNINITIALIZED = 1000;
    public final static int STATE_INITIALIZED = 1001;
    public final static int STATE_LOAD_FAILED = 1002;
    public final static int STATE_INIT_FAILED = 1003;
    private static final String LIB_NAME = "metricx_nativetools";
    private static final ByteHook byteHook = new ByteHook();
    private static volatile int state = STATE_UNINITIALIZED;
    /**
     * init会验证so是否准备好，使用byteHook前必须先初始化
     */
    public static int init(Config config, @NonNull final ILibLoader libLoader) {
        // Any state other than uninitialized is returned as is, failures included, so a failed
        // load or init is never retried.
        if (state != STATE_UNINITIALIZED) {
            return state;
        }
        boolean libLoadResult;
        try {
            libLoadResult = libLoader.loadLibrary(LIB_NAME);
        } catch (Throwable e) {
            state = STATE_LOAD_FAILED;
            return STATE_LOAD_FAILED;
        }
        if (!libLoadResult) {
            state = STATE_LOAD_FAILED;
            return STATE_LOAD_FAILED;
        }
        try {
            // Fetching the config sits inside the try, so an exception from getByteHookConfig also
            // yields STATE_INIT_FAILED. This step runs only after the library has loaded.
            ByteHookConfig byteHookConfig = config.getByteHookConfig();
            byteHook.init(byteHookConfig);
        } catch (Throwable e) {
            state = STATE_INIT_FAILED;
            return STATE_INIT_FAILED;
        }
        state = STATE_INITIALIZED;
        return STATE_INITIALIZED;
    }

    /**
     * Returns the same instance regardless of state.
     */
    public static ByteHook getByteHook() {
        return byteHook;
    }
}
