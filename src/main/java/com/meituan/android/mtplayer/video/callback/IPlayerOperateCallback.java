package com.meituan.android.mtplayer.video.callback;

import android.os.Message;
import android.support.annotation.Nullable;

/**
 * 播放器操作回调
 */
public abstract class IPlayerOperateCallback {

    /**
     * 操作成功
     */
    public static final int OPERATE_OK = 0;

    /**
     * Called when operate result.
     * @param operate operate id.
     * @param result operate result.
     */
    public void onOperateResult(int operate, boolean result, @Nullable Message message) {};
}
