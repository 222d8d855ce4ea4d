/*
 * Declares a single request method that returns an MssSTSModel when called.
 */
package com.meituan.android.mss;

public interface MssSTSAuthorizationCallback {
    MssSTSModel request();
}
