// Stand-in for the WebView engine's value callback (its public API, like android.webkit.ValueCallback):
// told a value once it is known.
package com.meituan.mtwebkit;

public interface MTValueCallback<T> {
    void onReceiveValue(T value);
}
