/*
 * String constants used as JSON field names in view dumps and reports. ViewDumper writes KEY_VIEW
 * and KEY_ID into each dump. ViewDumpsReader reads KEY_VIEW, KEY_MODULE_CONTEXT,
 * KEY_VIEW_DUMP_COUNT and KEY_ID.
 */
package com.dianping.shield.component.shielder.base;

public class ReportKeys {
    public static final String KEY_VIEW = "v";
    public static final String KEY_VIEW_TEXT = "vt";
    public static final String KEY_VIEW_TEXT_ELLIPSIZE = "vte";
    public static final String KEY_VIEW_TEXT_INFO = "vti";
    public static final String KEY_VIEW_CHILD_COUNT = "vc";
    public static final String KEY_VIEW_RECT = "vr";
    public static final String KEY_VIEW_POSITION = "vp";
    public static final String KEY_VIEW_DUMP_COUNT = "vdc";
    public static final String KEY_PAGE = "p";
    public static final String KEY_ID = "id";
    public static final String KEY_POINTS_PER_DP = "ppd";
    public static final String KEY_SCREEN_WIDTH = "sw";
    public static final String KEY_SCREEN_HEIGHT = "sh";
    public static final String KEY_MODULE_KEY = "mk";
    public static final String KEY_MODULE_CONTEXT = "mc";
    public static final String KEY_JANK_TIME = "jt";
    public static final String KEY_JANK_THRESHOLD = "jth";
    public static final String KEY_JANK_ALL_FRAMES = "jaf";

    /**
     * Set apart from the view, page and jank keys above.
     */
    public static final String KEY_PAGE_URL = "purl";

}
