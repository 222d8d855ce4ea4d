package com.sankuai.meituan.kernel;

import android.os.Bundle;

/**
 * 服务发现错误回调
 */
public interface OnErrorListener {
    /**
     * key for {@link Bundle#getString(String)}
     */
    String KEY_MSG = "key_msg";

    /**
     * extraInfo carries the error message under KEY_MSG.
     */
    void onError(Throwable throwable, Bundle extraInfo);
}
