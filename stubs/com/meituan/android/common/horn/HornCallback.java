// Stand-in for the remote config SDK's callback: told whether the namespace is enabled and its config text.
package com.meituan.android.common.horn;

public interface HornCallback {

    void onChanged(boolean enable, String result);
}
