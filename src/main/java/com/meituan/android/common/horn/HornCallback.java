package com.meituan.android.common.horn;

/**
 * Told a config's content, and whether it may be used (false for content past its time).
 */
public interface HornCallback {
    void onChanged(boolean enable, String result);
}
