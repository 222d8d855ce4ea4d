package com.meituan.android.mtplayer.video.callback;

import android.view.View;

/**
 * 内置的封面View
 */
public interface ICoverView extends IPlayerStateCallback {
    /**
     * 返回自身View
     */
    View getView();

    /**
     * 将内部的player Controller传递给CoverView使用
     * @param controller PlayerController
     */
    void setPlayerController(IPlayerController controller);
}
