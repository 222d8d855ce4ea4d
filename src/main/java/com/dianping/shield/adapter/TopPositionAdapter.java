package com.dianping.shield.adapter;

/**
 * Rows that stay on top of the page's list. Only their info type is used in the app.
 */
public class TopPositionAdapter {

    /** One row that stays on top. */
    public static class TopInfo {
    }
}
