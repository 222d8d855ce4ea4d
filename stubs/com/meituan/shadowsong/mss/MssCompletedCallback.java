// Stand-in for the object-storage (MSS) upload SDK's completion callback.
package com.meituan.shadowsong.mss;

public interface MssCompletedCallback {
    void onSuccess();

    void onFailure();
}
