package com.sankuai.xm.imui.theme;

/**
 * A look of the UI kit's pages for one chat type, handed to the pages that listen for it.
 */
public class Theme {
    private int primaryColor;
    private int primaryResource;
    private int secondaryColor;
    private int secondaryResource;

    /** The main colour of the pages (0: none). */
    public int getPrimaryColor() {
        return primaryColor;
    }

    /** The main background drawable of the pages (0: none). */
    public int getPrimaryResource() {
        return primaryResource;
    }

    public int getSecondaryColor() {
        return secondaryColor;
    }

    public int getSecondaryResource() {
        return secondaryResource;
    }
}
