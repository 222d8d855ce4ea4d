/*
 * Receives failed JavaScript calls, keyed by instance, with their exception details.
 */
package com.meituan.android.mrn.engine;

import com.facebook.react.bridge.ReadableArray;

public interface JSCallExceptionHandler {

    void handleCallError(String instanceKey, ReadableArray exceptionDetails, boolean internalException);
}
