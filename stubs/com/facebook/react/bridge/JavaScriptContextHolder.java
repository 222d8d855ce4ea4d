// Stand-in for the React Native bridge: handle of the JS runtime (0: there is no JS runtime here).
package com.facebook.react.bridge;

public class JavaScriptContextHolder {

    private long mContext;

    public JavaScriptContextHolder(long context) {
        mContext = context;
    }

    public synchronized long get() {
        return mContext;
    }

    public synchronized void clear() {
        mContext = 0;
    }
}
