/*
 * Holds business UI settings that are set through chained setters and read back through the
 * IBusinessUIConfig getters. The defaults are MODE_ALTERNATE, theme id -1, no toolbar title or
 * snackbar text, mask off and an empty JSON object. uiMode has no setter, so getUiMode returns
 * MODE_ALTERNATE for every instance, and getViewInfo always returns null.
 */
package com.meituan.android.yoda;

import androidx.annotation.StyleRes;

import com.meituan.android.yoda.config.ui.IBusinessUIConfig;
import com.meituan.android.yoda.monitor.log.LogTracker;

import org.json.JSONObject;

/**
 * IBusinessUIConfig 的实现类.
 * 便于链式调用
 */
public final class YodaUIConfig implements IBusinessUIConfig {
    private static final String TAG = "YodaUIConfig";

    public static final int MODE_DEFAULT = 0;
    public static final int MODE_ALTERNATE = 1;

    public static final int MASK_OFF = 0;
    public static final int MASK_ON = 1;

    private int uiMode = MODE_ALTERNATE;
    private int themeStyleId = -1;
    private String toolbarTitle = null;
    private String snackBarText = null;
    private int faceMaskMode = MASK_OFF;
    private JSONObject uiConfigJson = new JSONObject();

    private YodaUIConfig() {

    }

    /**
     * The value is logged and then stored unchecked, so numbers other than MASK_OFF and MASK_ON
     * are kept as given.
     */
    public YodaUIConfig setFaceMaskMode(int mode) {
        LogTracker.log(TAG, "setFaceMaskMode, mode = " + mode, true);
        faceMaskMode = mode;
        return this;
    }

    /**
     * The constructor is private, so create is the only way to get an instance.
     */
    public static YodaUIConfig create() {
        return new YodaUIConfig();
    }

    @Override
    public int getUiMode() {
        return uiMode;
    }

    public YodaUIConfig setSnackBarText(String snackBarText) {
        this.snackBarText = snackBarText;
        return this;
    }

    public YodaUIConfig setThemeStyleId(@StyleRes int themeStyleId) {
        this.themeStyleId = themeStyleId;
        return this;
    }

    public YodaUIConfig setToolbarTitle(String title) {
        this.toolbarTitle = title;
        return this;
    }

    /**
     * A null argument is ignored, so getUiConfigJson never returns null. The passed object is
     * stored by reference, so later changes to it show through this config.
     */
    public YodaUIConfig setUiConfigJson(JSONObject UIConfig) {
        if (UIConfig != null) {
            this.uiConfigJson = UIConfig;
        }
        return this;
    }

    @Override
    public int getThemeStyleId() {
        return themeStyleId;
    }

    @Override
    public int getFaceMaskMode() {
        return faceMaskMode;
    }

    @Override
    public String getSnackBarText() {
        return snackBarText;
    }

    @Override
    public JSONObject getUiConfigJson() {
        return uiConfigJson;
    }

    @Override
    public ViewInfo getViewInfo() {
        return null;
    }

    @Override
    public String getToolbarTitle() {
        return toolbarTitle;
    }
}
