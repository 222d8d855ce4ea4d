package com.sankuai.meituan.mapsdk.core.widgets;

/**
 * A screen UI of one image (the compass, the logo).
 */
public class SingleImageScreenUI extends ScreenUI {

    public SingleImageScreenUI(ScreenUIManager manager) {
        super(manager);
    }
}
