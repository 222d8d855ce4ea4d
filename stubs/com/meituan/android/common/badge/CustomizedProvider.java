// Stand-in for the device-badge SDK's extra key/value source supplied by the app.
package com.meituan.android.common.badge;

public interface CustomizedProvider {
    String key();

    String value();
}
