// Stand-in for the remote-config SDK's callback: told whether a config is available, and its content.
package com.meituan.android.common.horn;

public interface HornCallback {
    void onChanged(boolean enable, String result);
}
