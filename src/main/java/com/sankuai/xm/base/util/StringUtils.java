// The IM SDK base module's string helpers.
package com.sankuai.xm.base.util;

import java.util.regex.Pattern;

public class StringUtils {
    private static final Pattern SCHEME = Pattern.compile("^[a-zA-Z][a-zA-Z0-9+.-]*://");

    /** Whether the address starts with a scheme (http://, https://, ...). */
    public static boolean hasScheme(String url) {
        return url != null && SCHEME.matcher(url).find();
    }
}
