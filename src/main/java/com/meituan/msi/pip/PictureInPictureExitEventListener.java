package com.meituan.msi.pip;

/**
 * Notified with the reason when a page leaves picture-in-picture mode.
 */
public interface PictureInPictureExitEventListener {

    /**
     * 页面退出画中画模式时调用
     *
     * @param exitReason 退出的原因
     */
    boolean onExitRequested(PipExitReason exitReason);
}
