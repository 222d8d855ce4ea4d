package com.meituan.android.mtplayer.video.callback;

/**
 * 进入后台或者重新回到前台等回调
 */
public interface IWindowStateCallback {
    /**
     * 页面位于前台
     */
    void onWindowShow();

    /**
     * 页面位于后台
     */
    void onWindowHide();
}
