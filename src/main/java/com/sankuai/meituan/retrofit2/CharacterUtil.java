package com.sankuai.meituan.retrofit2;

import java.util.Locale;

final class CharacterUtil {
    private CharacterUtil() {
    }

    /**
     * Formats with the US locale, so messages don't change with the device language.
     */
    static String format(String format, Object... args) {
        return String.format(Locale.US, format, args);
    }
}
