package com.meituan.android.yoda.config.ui;

import org.json.JSONObject;

/**
 * What a business may set for the verification pages.
 */
public interface IBusinessUIConfig {

    /** A view the business places on the verification page; this config type names none. */
    final class ViewInfo {
    }

    int getUiMode();

    int getThemeStyleId();

    int getFaceMaskMode();

    String getSnackBarText();

    JSONObject getUiConfigJson();

    ViewInfo getViewInfo();

    String getToolbarTitle();
}
