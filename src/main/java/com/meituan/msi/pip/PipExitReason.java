package com.meituan.msi.pip;

/**
 * Why a page is leaving picture-in-picture mode (see PictureInPictureExitEventListener).
 */
public enum PipExitReason {
}
