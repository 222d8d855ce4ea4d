package com.meituan.msi.api.systeminfo;

import com.meituan.msi.annotations.MsiSupport;

/**
 * The platform's own window figures (the "_mt" part of the window info): the soft menu bar, the
 * window's real height in px, the font scales and the window's pixel ratio.
 */
@MsiSupport
public class WindowInfoMtParam {
    public boolean softMenuBarEnabled;
    public int softMenuBarHeight;
    public int realWindowHeight;
    public float screenFontScale;
    public float windowFontScale;
    public float windowPixelRatio;
}
