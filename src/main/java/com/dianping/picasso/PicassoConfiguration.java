package com.dianping.picasso;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;

import com.dianping.jscore.model.JSONBuilder;
import com.dianping.picassocontroller.jse.PicassoJSEngineManager;

import java.util.ArrayList;

/**
 * Translates Android configuration diffs into the two change bits Picasso reports, and keeps the
 * Picasso environment in step with the device.
 */
public final class PicassoConfiguration {

    private static final boolean DEBUG = false;
    /**
     * Bit in the value returned by {@link #picassoDiff(Context, int, JSONBuilder)} indicating
     * that the screen width and/or height in dp has changed.
     */
    public static final int CONFIG_SCREEN_SIZE = 1;
    /**
     * Bit in the value returned by {@link #picassoDiff(Context, int, JSONBuilder)} indicating
     * that the night mode state has changed.
     */
    public static final int CONFIG_UI_MODE = 2;


    private static void log(String message) {
    }

    /**
     * Returns a readable list of the {@link ActivityInfo} config bits set in {@code config}.
     */
    public static String configurationDiffToString(int config) {
        ArrayList<String> list = new ArrayList<String>();

        if ((config & ActivityInfo.CONFIG_MCC) != 0) {
            list.add("CONFIG_MCC");
        }
        if ((config & ActivityInfo.CONFIG_MNC) != 0) {
            list.add("CONFIG_MNC");
        }
        if ((config & ActivityInfo.CONFIG_LOCALE) != 0) {
            list.add("CONFIG_LOCALE");
        }
        if ((config & ActivityInfo.CONFIG_TOUCHSCREEN) != 0) {
            list.add("CONFIG_TOUCHSCREEN");
        }
        if ((config & ActivityInfo.CONFIG_KEYBOARD) != 0) {
            list.add("CONFIG_KEYBOARD");
        }
        if ((config & ActivityInfo.CONFIG_KEYBOARD_HIDDEN) != 0) {
            list.add("CONFIG_KEYBOARD_HIDDEN");
        }
        if ((config & ActivityInfo.CONFIG_NAVIGATION) != 0) {
            list.add("CONFIG_NAVIGATION");
        }
        if ((config & ActivityInfo.CONFIG_ORIENTATION) != 0) {
            list.add("CONFIG_ORIENTATION");
        }
        if ((config & ActivityInfo.CONFIG_SCREEN_LAYOUT) != 0) {
            list.add("CONFIG_SCREEN_LAYOUT");
        }
        if ((config & ActivityInfo.CONFIG_COLOR_MODE) != 0) {
            list.add("CONFIG_COLOR_MODE");
        }
        if ((config & ActivityInfo.CONFIG_UI_MODE) != 0) {
            list.add("CONFIG_UI_MODE");
        }
        if ((config & ActivityInfo.CONFIG_SCREEN_SIZE) != 0) {
            list.add("CONFIG_SCREEN_SIZE");
        }
        if ((config & ActivityInfo.CONFIG_SMALLEST_SCREEN_SIZE) != 0) {
            list.add("CONFIG_SMALLEST_SCREEN_SIZE");
        }
        if ((config & ActivityInfo.CONFIG_LAYOUT_DIRECTION) != 0) {
            list.add("CONFIG_LAYOUT_DIRECTION");
        }
        if ((config & ActivityInfo.CONFIG_FONT_SCALE) != 0) {
            list.add("CONFIG_FONT_SCALE");
        }

        // Names appear in the order of the checks above, not bit order. For example, CONFIG_LOCALE
        // | CONFIG_FONT_SCALE gives "{CONFIG_LOCALE, CONFIG_FONT_SCALE}", and 0 gives "{}".
        StringBuilder stringBuilder = new StringBuilder("{");
        int len = list.size();
        for (int i = 0; i < len; ++i) {
            stringBuilder.append(list.get(i));
            if (i != len - 1) {
                stringBuilder.append(", ");
            }
        }
        stringBuilder.append("}");

        return stringBuilder.toString();
    }

    /**
     * Test if, in the current {@link Configuration}, the device has entered night mode.
     *
     * @param context Current Context.
     * @return Returns true if night mode is active, else false.
     */
    public static boolean isNightMode(Context context) {
        // Only the night bits of uiMode are compared, so the device type bits in the same field do
        // not affect the result.
        return (context.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
    }

    /**
     * Updates the Picasso environment from a configuration change and writes the changed
     * values into {@code jsonBuilder}.
     *
     * @param context Current Context.
     * @param diff,   The return value of {@link Configuration#diff(Configuration)}.
     * @return 0 if no relavant change for Picasso, else a combination of
     * {@link #CONFIG_SCREEN_SIZE} and {@link #CONFIG_UI_MODE}.
     */
    public static int picassoDiff(Context context, int diff, JSONBuilder jsonBuilder) {
        int changed = 0;

        // Night mode
        if ((diff & ActivityInfo.CONFIG_UI_MODE) != 0) {
            // Stored as 1 for night and 0 otherwise. It is set even if the value did not actually
            // change, because the diff bit alone decides.
            PicassoEnvironment.getPicassoEnvironment(context).deviceUiMode = PicassoConfiguration.isNightMode(context) ? 1 : 0;
            jsonBuilder.put("deviceUiMode", PicassoEnvironment.getPicassoEnvironment(context).deviceUiMode);
            changed |= CONFIG_UI_MODE;
        }

        // Any of these three bits triggers a re-measure. The change is only reported if the
        // measured dp size differs from the size already stored.
        if ((diff & ActivityInfo.CONFIG_SCREEN_SIZE) != 0
                || (diff & ActivityInfo.CONFIG_SMALLEST_SCREEN_SIZE) != 0
                || (diff & ActivityInfo.CONFIG_SCREEN_LAYOUT) != 0) {
            float currentWidth = PicassoUtils.px2dp(context, PicassoUtils.getScreenWidthPixels(context, false));
            float currentHeight = PicassoUtils.px2dp(context, PicassoUtils.getScreenHeightPixels(context, false));
            float diffWidth = currentWidth - PicassoEnvironment.getPicassoEnvironment(context).deviceWidth;
            float diffHeight = currentHeight - PicassoEnvironment.getPicassoEnvironment(context).deviceHeight;

            // Exact float comparison, so any nonzero difference in either dimension counts as a
            // change.
            if (!(diffWidth == 0 && diffHeight == 0)) {
                log("picassoDiff: widthDiff = " + diffWidth + "; heightDiff = " + diffHeight);

                // The environment is updated before the JSON is written, so the JSON carries the
                // new values.
                PicassoEnvironment.getPicassoEnvironment(context).deviceWidth = currentWidth;
                PicassoEnvironment.getPicassoEnvironment(context).deviceHeight = currentHeight;
                jsonBuilder.put("deviceWidth", PicassoEnvironment.getPicassoEnvironment(context).deviceWidth);
                jsonBuilder.put("deviceHeight", PicassoEnvironment.getPicassoEnvironment(context).deviceHeight);
                changed |= CONFIG_SCREEN_SIZE;
            }
        }

        // Without a JS engine the environment and JSON are still updated and the return value
        // still reports the change. Only the "changed" key and the engine notification are left
        // out.
        if (changed != 0
                && PicassoJSEngineManager.getInstance(context).getJSEngine() != null) {
            jsonBuilder.put("changed", changed);
            PicassoJSEngineManager.getInstance(context).getJSEngine().onConfigurationChanged(context);
        }

        log("picassoDiff: " + configurationDiffToString(diff));

        return changed;
    }
}
