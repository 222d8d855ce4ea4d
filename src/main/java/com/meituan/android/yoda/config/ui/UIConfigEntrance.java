package com.meituan.android.yoda.config.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

import androidx.annotation.Nullable;

import com.meituan.android.yoda.R;
import com.meituan.android.yoda.util.Consts;
import com.meituan.android.yoda.util.Utils;

import org.json.JSONObject;

/**
 * The verification pages' look: the business's UI config (YodaUIConfig) when one is set, the SDK's
 * own defaults otherwise. Colours come from the config's JSON (yodaCommonThemeColor for text,
 * arrows, cursor and tips; yodaButtonTextColor for buttons); a theme from its style id.
 */
public final class UIConfigEntrance {
    private static final UIConfigEntrance INSTANCE = new UIConfigEntrance();

    @Nullable
    private volatile IBusinessUIConfig config;

    private UIConfigEntrance() {
    }

    public static UIConfigEntrance getInstance() {
        return INSTANCE;
    }

    public static void setConfig(Context context, @Nullable IBusinessUIConfig uiConfig) {
        INSTANCE.config = uiConfig;
    }

    public static void clearConfig() {
        INSTANCE.config = null;
    }

    /** The business gave its own theme. */
    public boolean isCustomTheme() {
        IBusinessUIConfig c = config;
        return c != null && c.getThemeStyleId() > 0;
    }

    /** Neither a theme nor colours were given: the SDK's own look. */
    public boolean isDefaultStyle() {
        return !isCustomTheme() && !hasJsonColor(Consts.YODA_COMMON_THEME_COLOR)
                && !hasJsonColor(Consts.YODA_BUTTON_TEXT_COLOR);
    }

    public boolean useDefaultTextColor() {
        return !hasJsonColor(Consts.YODA_COMMON_THEME_COLOR);
    }

    public int getThemeResId() {
        IBusinessUIConfig c = config;
        return c != null && c.getThemeStyleId() > 0 ? c.getThemeStyleId() : R.style.YodaBase;
    }

    public int getPrimaryColor() {
        int color = jsonColor(Consts.YODA_COMMON_THEME_COLOR);
        return hasJsonColor(Consts.YODA_COMMON_THEME_COLOR) ? color : Utils.getColor(R.color.yoda_colorPrimary);
    }

    public int getArrowColor() {
        int color = jsonColor(Consts.YODA_COMMON_THEME_COLOR);
        return hasJsonColor(Consts.YODA_COMMON_THEME_COLOR) ? color : Color.parseColor("#999999");
    }

    public int getTipTextColor() {
        return getPrimaryColor();
    }

    public int getButtonTextColor() {
        int color = jsonColor(Consts.YODA_BUTTON_TEXT_COLOR);
        return hasJsonColor(Consts.YODA_BUTTON_TEXT_COLOR) ? color : getPrimaryColor();
    }

    /** The frame of an empty box of a code input: the theme colour, lightened. */
    public int getFrameColor() {
        int color = getPrimaryColor();
        return Color.argb(0x66, Color.red(color), Color.green(color), Color.blue(color));
    }

    /** -1: none configured, the cursor keeps the theme's colour. */
    public int getCursorColor() {
        return jsonColor(Consts.YODA_COMMON_THEME_COLOR);
    }

    /** The dialogs' text colour: the theme colour the business gave, or -1 for none. */
    public int getTextColor() {
        return jsonColor(Consts.YODA_COMMON_THEME_COLOR);
    }

    /** The business config's JSON (its own keys, such as the face mask's colours), or null without a config. */
    @Nullable
    public JSONObject getUiConfigJson() {
        IBusinessUIConfig c = config;
        return c == null ? null : c.getUiConfigJson();
    }

    /** The business config carries no drawables: null, the dialogs keep their own divider. */
    @Nullable
    public Drawable getDividerDrawable() {
        return null;
    }

    /** The business config carries no drawables: null, the dialogs keep their own close button. */
    @Nullable
    public Drawable getCloseDrawable() {
        return null;
    }

    /** Whether the config's JSON gives a parseable colour under key. */
    private boolean hasJsonColor(String key) {
        return parsedJsonColor(key) != null;
    }

    /** The colour the config's JSON gives under key ("#RRGGBB"), or -1. */
    private int jsonColor(String key) {
        Integer color = parsedJsonColor(key);
        return color != null ? color : -1;
    }

    /** The colour the config's JSON gives under key, or null when it gives none that parses. */
    private Integer parsedJsonColor(String key) {
        IBusinessUIConfig c = config;
        JSONObject json = c == null ? null : c.getUiConfigJson();
        String value = json == null ? null : json.optString(key, null);
        if (value == null || value.isEmpty()) {
            return null;
        }
        try {
            return Color.parseColor(value);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
