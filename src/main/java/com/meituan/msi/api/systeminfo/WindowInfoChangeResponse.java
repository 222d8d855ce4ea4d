package com.meituan.msi.api.systeminfo;

import com.meituan.msi.annotations.MsiSupport;

/**
 * The window info: the screen's and the window's size in dp, the pixel ratio, the orientation
 * ("portrait" or "landscape") and the platform's own figures.
 */
@MsiSupport
public class WindowInfoChangeResponse {
    public float pixelRatio;
    public int screenWidth;
    public int screenHeight;
    public int windowWidth;
    public int windowHeight;
    public String orientation;
    public WindowInfoMtParam _mt;
}
