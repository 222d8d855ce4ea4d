package com.sankuai.xm.imui.theme;

/**
 * A look of the UI kit's pages for one chat type, handed to the pages that listen for it.
 */
public class Theme {
}
