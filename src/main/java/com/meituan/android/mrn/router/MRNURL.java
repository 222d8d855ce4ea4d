package com.meituan.android.mrn.router;

import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;

/**
 * An MRN page link: mrn_biz, mrn_entry and mrn_component query parameters name the bundle
 * (rn_&lt;biz&gt;_&lt;entry&gt;) and the component it shows.
 */
public class MRNURL {

    private final Uri uri;

    public MRNURL(Uri uri) {
        this.uri = uri;
    }

    public Uri getUri() {
        return uri;
    }

    public String getBizName() {
        return query("mrn_biz");
    }

    public String getEntryName() {
        return query("mrn_entry");
    }

    public String getComponentName() {
        return query("mrn_component");
    }

    public String getBundleName() {
        String biz = getBizName();
        String entry = getEntryName();
        if (TextUtils.isEmpty(biz) || TextUtils.isEmpty(entry)) {
            return null;
        }
        return String.format("rn_%s_%s", biz, entry);
    }

    /** True when the link itself says whether the page is shown in grey ("pageGray"). */
    public boolean hasPageGrayConfig() {
        return !TextUtils.isEmpty(query("pageGray"));
    }

    public boolean isPageGray() {
        return "true".equalsIgnoreCase(query("pageGray"));
    }

    /** The link's "isTransparent" flag: the page is shown over the screen below it. */
    public boolean isTransparent() {
        return "true".equalsIgnoreCase(query("isTransparent"));
    }

    /** The link's "touchThrough" flag: touches outside the page's content reach the screen below. */
    public boolean isTouchThrough() {
        return "true".equalsIgnoreCase(query("touchThrough"));
    }

    /**
     * The orientation the link asks for ("screenOrientation": portrait, landscape or sensor), as an
     * ActivityInfo constant; Integer.MIN_VALUE when the link gives none.
     */
    public int getScreenOrientation() {
        String orientation = query("screenOrientation");
        if ("portrait".equalsIgnoreCase(orientation)) {
            return ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        } else if ("landscape".equalsIgnoreCase(orientation)) {
            return ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        } else if ("sensor".equalsIgnoreCase(orientation)) {
            return ActivityInfo.SCREEN_ORIENTATION_SENSOR;
        }
        return Integer.MIN_VALUE;
    }

    /** The page's background colour ("backgroundColor", e.g. #RRGGBB); Integer.MAX_VALUE when none or unreadable. */
    public int getBackgroundColor() {
        String color = query("backgroundColor");
        if (TextUtils.isEmpty(color)) {
            return Integer.MAX_VALUE;
        }
        try {
            return Color.parseColor(color.startsWith("#") ? color : "#" + color);
        } catch (IllegalArgumentException e) {
            return Integer.MAX_VALUE;
        }
    }

    /** The bundle version the link asks for ("mrn_version"); the debug kit loads and locks it. */
    public String getVersion() {
        return query("mrn_version");
    }

    /** The server the asked-for version comes from ("mrn_debug_host"). */
    public String getDebugHost() {
        return query("mrn_debug_host");
    }

    private String query(String key) {
        if (uri == null || uri.isOpaque()) {
            return null;
        }
        return uri.getQueryParameter(key);
    }

    @Override
    public String toString() {
        return String.valueOf(uri);
    }
}
