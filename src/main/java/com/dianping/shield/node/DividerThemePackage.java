package com.dianping.shield.node;

import android.graphics.drawable.Drawable;

/**
 * A page's divider defaults, for the sections and cells that set none: the gaps above a section's
 * first row and below its last, and the dividers there (each falling back to the general one).
 */
public class DividerThemePackage {

    public int defaultHeaderGap;
    public int defaultFooterGap;
    public Drawable defaultHeaderDivider;
    public Drawable defaultFooterDivider;
    public Drawable defaultDivider;
}
