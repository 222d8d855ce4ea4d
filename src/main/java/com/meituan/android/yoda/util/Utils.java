package com.meituan.android.yoda.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.ColorRes;
import androidx.annotation.StringRes;

import com.meituan.android.yoda.R;
import com.meituan.android.yoda.config.ui.UIConfigEntrance;
import com.meituan.android.yoda.retrofit.Error;

import org.json.JSONArray;

/**
 * The verification SDK's helpers: its resources (through the application context that init
 * keeps), sizes, toasts, the default error and the phone number check.
 */
public final class Utils {
    /** The code of the error the SDK reports when the server's answer says nothing better. */
    public static final int DEFAULT_ERROR_CODE = -1;

    private static volatile Context appContext;

    private Utils() {
    }

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    private static Resources resources() {
        return appContext != null ? appContext.getResources() : Resources.getSystem();
    }

    public static String getString(@StringRes int id) {
        return resources().getString(id);
    }

    public static int getColor(@ColorRes int id) {
        return resources().getColor(id, null);
    }

    /** The error for a failure the server did not describe: "network error, try again". */
    public static Error getDefaultError() {
        return new Error(DEFAULT_ERROR_CODE, getString(R.string.yoda_error_net));
    }

    /** The number in text; 0 for text that is none. */
    public static int parseInt(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (RuntimeException e) {
            try {
                return (int) Double.parseDouble(text.trim());
            } catch (RuntimeException e2) {
                return 0;
            }
        }
    }

    /**
     * A mainland number (country code 86) is 11 digits starting with 1; any other country's number
     * is 4 to 20 digits.
     */
    public static boolean isPhoneValid(String countryCode, String phone) {
        if (TextUtils.isEmpty(phone) || !TextUtils.isDigitsOnly(phone)) {
            return false;
        }
        if (TextUtils.isEmpty(countryCode) || "86".equals(countryCode)) {
            return phone.length() == 11 && phone.charAt(0) == '1';
        }
        return phone.length() >= 4 && phone.length() <= 20;
    }

    public static void showToast(Context context, @StringRes int id) {
        if (context != null) {
            showToastMessage(context, context.getString(id));
        }
    }

    public static void showToastMessage(Context context, String message) {
        if (context != null && !TextUtils.isEmpty(message)) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    }

    /** A short message at the view that it is about (a page's button, its picture). */
    public static void showTip(View view, String message) {
        if (view != null) {
            showToastMessage(view.getContext(), message);
        }
    }

    public static void showTip(View view, @StringRes int id) {
        if (view != null) {
            showTip(view, view.getContext().getString(id));
        }
    }

    public static float dp2px(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources().getDisplayMetrics());
    }

    public static float sp2px(float sp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, resources().getDisplayMetrics());
    }

    /** Digits only, and at least one. */
    public static boolean isNumeric(CharSequence text) {
        return !TextUtils.isEmpty(text) && TextUtils.isDigitsOnly(text);
    }

    public static float dip2px(float dp) {
        return dp2px(dp);
    }

    /** A size given in pixels of a 360 dp wide screen, scaled to this screen's density. */
    public static float scalePixels(float px) {
        return px * resources().getDisplayMetrics().density / 2f;
    }

    /**
     * A view takes the SDK's default background unless its layout gives it one of its own.
     */
    public static boolean needDefaultBackground(Context context, AttributeSet attrs) {
        if (attrs == null) {
            return true;
        }
        for (int i = 0; i < attrs.getAttributeCount(); i++) {
            if ("background".equals(attrs.getAttributeName(i))) {
                return false;
            }
        }
        return !UIConfigEntrance.getInstance().isCustomTheme();
    }

    /**
     * A header name or value as HTTP allows it: printable ASCII is kept, every other character is
     * percent-encoded as UTF-8; null becomes "".
     */
    public static String formatHeader(String text) {
        if (text == null) {
            return "";
        }
        StringBuilder out = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c >= 0x20 && c < 0x7f) {
                out.append(c);
            } else {
                int end = Character.isHighSurrogate(c) && i + 1 < text.length() ? i + 2 : i + 1;
                for (byte b : text.substring(i, end).getBytes(java.nio.charset.StandardCharsets.UTF_8)) {
                    out.append('%').append(String.format("%02X", b & 0xff));
                }
                i = end - 1;
            }
        }
        return out.toString();
    }

    /** The activity's class, title and task, for the behaviour record. */
    public static JSONArray getActivityInfo(Activity activity) {
        JSONArray info = new JSONArray();
        info.put(activity.getClass().getName());
        info.put(String.valueOf(activity.getTitle()));
        info.put(activity.getTaskId());
        return info;
    }
}
