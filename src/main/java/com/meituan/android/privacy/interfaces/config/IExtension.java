/*
 * Supplies one long value that can be read from any thread.
 */
package com.meituan.android.privacy.interfaces.config;

import androidx.annotation.AnyThread;

public interface IExtension {
    @AnyThread
    long getValue();
}
