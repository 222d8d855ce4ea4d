/*
 * Turns bridge maps into a toast description made of message text, an optional icon and a
 * ToastStyle. There are two parsers. parseToastBean reads a named position and a duration.
 * parseToastBeanV2 reads a numeric position, duration and icon direction, plus optional sizes,
 * margins and colors, converting dp values to pixels. Each bean owns a fresh ToastStyle, whose own
 * defaults apply to anything a parser leaves untouched.
 */
package com.sankuai.saas.foundation.mrn.bridge.bean;

import android.graphics.Color;

import com.facebook.react.bridge.ReadableMap;
import com.sankuai.saas.common.util.StringUtils;
import com.sankuai.saas.common.util.toast.ToastStyle;
import com.sankuai.saas.common.util.ui.UIUtils;

import java.util.HashMap;
import java.util.Map;

public class ToastBean {
    public String text;
    public String icon;
    public ToastStyle style;

    public ToastBean() {
        style = new ToastStyle();
    }

    /**
     * Maps position names to the numeric codes passed to ToastStyle.setPosition.
     */
    private static final Map<String, Integer> POSITION_MAP = new HashMap<>();

    static {
        POSITION_MAP.put("center", 0);
        POSITION_MAP.put("top", 1);
        POSITION_MAP.put("bottom", 2);
    }

    public static ToastBean parseToastBean(ReadableMap params) {
        final ToastBean bean = new ToastBean();
        bean.text = params.getString("message");
        // A missing duration is passed as 0 rather than left to the style's default.
        bean.style.setDuration(params.hasKey("duration") ? params.getInt("duration") : 0);

        final String positionInfo = params.hasKey("position") ? params.getString("position") : null;
        // A missing or empty position becomes "bottom", so the style receives 2.
        final Integer position = POSITION_MAP.get(StringUtils.getOrDefaultIfEmpty(positionInfo, "bottom"));
        bean.style.setPosition(position);
        return bean;
    }

    public static ToastBean parseToastBeanV2(ReadableMap params) {
        final ToastBean bean = new ToastBean();
        bean.text = params.getString("message");
        bean.icon = params.hasKey("icon") ? params.getString("icon") : null;
        // Here position is already a number and defaults to 0, the same code that "center" maps to
        // in the first parser.
        bean.style.setPosition(params.hasKey("position") ? params.getInt("position") : 0);
        // The duration is read from "durationAndroid", not from "duration" as in the first parser.
        bean.style.setDuration(params.hasKey("durationAndroid") ? params.getInt("durationAndroid") : 0);
        bean.style.setDirection(params.hasKey("iconDirection") ? params.getInt("iconDirection") : 0);
        // The current paddings are read first so that a missing side keeps the style's default,
        // since setPadding always sets both sides together.
        final int hp = bean.style.getHorizontalPadding();
        final int vp = bean.style.getVerticalPadding();

        final int horizontalPadding = params.hasKey("horizontalPadding") ? UIUtils.dpToPx(params.getInt("horizontalPadding")) : hp;
        final int verticalPadding = params.hasKey("verticalPadding") ? UIUtils.dpToPx(params.getInt("verticalPadding")) : vp;
        bean.style.setPadding(horizontalPadding, verticalPadding);

        if (params.hasKey("viewMargin")) {
            bean.style.setViewMargin(UIUtils.dpToPx(params.getInt("viewMargin")));
        }
        if (params.hasKey("iconSize")) {
            bean.style.setIconSize(UIUtils.dpToPx(params.getInt("iconSize")));
        }
        if (params.hasKey("fontSize")) {
            bean.style.setTextSize(UIUtils.dpToPx(params.getInt("fontSize")));
        }
        if (params.hasKey("color")) {
            // Color.parseColor accepts forms such as "#RRGGBB" and throws IllegalArgumentException
            // for an unrecognized string, which propagates out of this parser.
            final int textColor = Color.parseColor(params.getString("color"));
            bean.style.setTextColor(textColor);
        }
        if (params.hasKey("backgroundColor")) {
            final int bgColor = Color.parseColor(params.getString("backgroundColor"));
            bean.style.setBgColor(bgColor);
        }
        if (params.hasKey("backgroundRadius")) {
            bean.style.setBgRadius(UIUtils.dpToPx(params.getInt("backgroundRadius")));
        }
        return bean;
    }
}
