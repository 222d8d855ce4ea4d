/*
 * Splits a Content-Type string at semicolons. The part before the first one becomes the type and
 * subtype, lowercased. Only the charset parameter is kept, still as text, so charset() resolves it
 * on demand and toString gives back the input unchanged.
 */
package com.sankuai.meituan.retrofit2;

import java.nio.charset.Charset;
import java.util.Locale;

/**
 * A parsed Content-Type value, such as "text/plain; charset=utf-8".
 */
public final class MediaType {
    private final String mediaType;
    private final String type;
    private final String subtype;
    private final String charset;

    private MediaType(String mediaType, String type, String subtype, String charset) {
        this.mediaType = mediaType;
        this.type = type;
        this.subtype = subtype;
        this.charset = charset;
    }

    /**
     * Returns null when the string is not of the form "type/subtype[; name=value]*".
     */
    public static MediaType parse(String string) {
        if (string == null) {
            return null;
        }
        String[] parts = string.split(";");
        String typeSubtype = parts[0].trim();
        int slash = typeSubtype.indexOf('/');
        // Rejects text with no slash, a leading slash or a trailing slash, e.g. "text", "/html"
        // and "text/".
        if (slash <= 0 || slash == typeSubtype.length() - 1) {
            return null;
        }
        String charset = null;
        for (int i = 1; i < parts.length; i++) {
            String parameter = parts[i].trim();
            int eq = parameter.indexOf('=');
            // Parameters with no name before '=' are skipped, and if charset appears more than
            // once, the last one wins.
            if (eq <= 0) {
                continue;
            }
            if ("charset".equalsIgnoreCase(parameter.substring(0, eq).trim())) {
                String value = parameter.substring(eq + 1).trim();
                // Example: "text/html; Charset=\"UTF-8\"" yields type "text", subtype "html" and
                // charset UTF-8 with its quotes stripped. A lone quote character is kept as it is.
                if (value.length() > 1 && value.startsWith("\"") && value.endsWith("\"")) {
                    value = value.substring(1, value.length() - 1);
                }
                charset = value;
            }
        }
        return new MediaType(string, typeSubtype.substring(0, slash).trim().toLowerCase(Locale.US),
                typeSubtype.substring(slash + 1).trim().toLowerCase(Locale.US), charset);
    }

    public String type() {
        return type;
    }

    public String subtype() {
        return subtype;
    }

    /**
     * The charset parameter, or null when there is none or it is not supported.
     */
    public Charset charset() {
        try {
            return charset != null ? Charset.forName(charset) : null;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    @Override
    public String toString() {
        return mediaType;
    }
}
