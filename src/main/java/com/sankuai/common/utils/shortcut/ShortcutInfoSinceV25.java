/*
 * Holds the fields of a launcher shortcut (id, short and long label, icon, intents, disabled
 * message, rank) and turns them into a platform ShortcutInfo on API 25 and above. The constructor
 * is private, so instances come only from the nested Builder. The Builder hands back the same
 * object it fills in, so setter calls made after build() still change that object. isValid checks
 * the required fields and is the gate a caller runs before toShortcutInfo.
 */
package com.sankuai.common.utils.shortcut;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.RequiresApi;

/**
 * 快捷方式实体
 */
class ShortcutInfoSinceV25 {
    /**
     * Default rank when none is set. It is non-negative, so toShortcutInfo passes
     * Integer.MAX_VALUE to setRank as is.
     */
    final private static int NO_RANK = Integer.MAX_VALUE;

    private Icon icon;
    private String disabledMessage;
    private Intent[] intents;
    private String longLabel;
    private String shortLabel;
    private String shortcutId;
    private int rank = NO_RANK;

    @RequiresApi(api = Build.VERSION_CODES.N_MR1)
    static ShortcutInfo toShortcutInfo(Context context, ShortcutInfoSinceV25 info) {
        ShortcutInfo.Builder builder = new ShortcutInfo.Builder(context, info.shortcutId);

        // Icon and the text fields are applied only when present, so null or empty values leave
        // the platform builder's defaults in place.
        if (info.icon != null) {
            builder.setIcon(info.icon);
        }
        if (!TextUtils.isEmpty(info.shortLabel)) {
            builder.setShortLabel(info.shortLabel);
        }
        if (!TextUtils.isEmpty(info.longLabel)) {
            builder.setLongLabel(info.longLabel);
        }
        if (!TextUtils.isEmpty(info.disabledMessage)) {
            builder.setDisabledMessage(info.disabledMessage);
        }

        // Negative ranks are clamped, so -3 becomes 0, while an unset rank (NO_RANK) goes through
        // unchanged.
        if (info.rank >= 0) {
            builder.setRank(info.rank);
        } else {
            builder.setRank(0);
        }

        // Intents are set with no null or length check here, so isValid is what guarantees a
        // non-empty array.
        builder.setIntents(info.intents);

        return builder.build();
    }

    /**
     * Needs a non-empty id, at least one non-empty label, an icon and at least one intent. The
     * disabled message and rank are not checked.
     */
    static boolean isValid(ShortcutInfoSinceV25 info) {
        return info != null
                && !TextUtils.isEmpty(info.shortcutId)
                && (!TextUtils.isEmpty(info.shortLabel) || !TextUtils.isEmpty(info.longLabel))
                && info.icon != null
                && info.intents != null
                && info.intents.length != 0;
    }

    private ShortcutInfoSinceV25() {}

    Icon getIcon() {
        return icon;
    }

    String getShortcutId() {
        return shortcutId;
    }

    Intent[] getIntents() {
        return intents;
    }

    String getLongLabel() {
        return longLabel;
    }

    int getRank() {
        return rank;
    }

    String getShortLabel() {
        return shortLabel;
    }

    @SuppressWarnings("unused")
    static class Builder {
        /**
         * The single instance each setter writes to and build() returns. It is never replaced, so
         * one Builder always yields the same object.
         */
        private ShortcutInfoSinceV25 info;

        Builder() {
            info = new ShortcutInfoSinceV25();
        }

        ShortcutInfoSinceV25 build() {
            return this.info;
        }

        Builder setDisabledMessage(String disabledMessage) {
            info.disabledMessage = disabledMessage;
            return this;
        }

        Builder setIcon(Icon icon) {
            info.icon = icon;
            return this;
        }

        Builder setShortcutId(String shortcutId) {
            info.shortcutId = shortcutId;
            return this;
        }

        Builder setIntents(Intent[] intents) {
            info.intents = intents;
            return this;
        }

        Builder setLongLabel(String longLabel) {
            info.longLabel = longLabel;
            return this;
        }

        Builder setRank(int rank) {
            info.rank = rank;
            return this;
        }

        Builder setShortLabel(String shortLabel) {
            info.shortLabel = shortLabel;
            return this;
        }
    }
}
