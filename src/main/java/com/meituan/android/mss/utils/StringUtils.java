/*
 * Provides string helpers for request paths: URL encoding adjusted toward RFC 3986 style,
 * substitution of the word "default", and a null-or-empty test.
 */
package com.meituan.android.mss.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtils {
    /**
     * Matches the four tokens where URLEncoder's form encoding differs from path encoding: "+" for
     * a space, a literal "*", "%7E" for a tilde, and "%2F" for a slash.
     */
    private static final Pattern encodePattern = Pattern.compile(Pattern.quote("+")
            + "|" + Pattern.quote("*") + "|" + Pattern.quote("%7E") + "|" + Pattern.quote("%2F"));

    /**
     * 进行URL encoding的转换。keepForwardSlash为true时，转换后的斜杠“/”不会被编码。
     *
     * @param input             原始字符串。
     * @param keepForwardSlash  是否保留URL里的默认路径分隔符“/”。true：保留；false：不保留。
     * @return  string  转码后的字符串。
     */
    public static String urlEncode(String input, boolean keepForwardSlash) {
        // A null input gives "" rather than an exception.
        if (input == null) {
            return "";
        }
        String result = input;
        try {
            String encoded = URLEncoder.encode(input, "UTF-8");
            Matcher matcher = encodePattern.matcher(encoded);
            StringBuffer buffer = new StringBuffer(encoded.length());
            // For example, "a b*~/c" encodes to "a+b*%7E%2Fc". It becomes "a%20b%2A~/c" with
            // keepForwardSlash, or "a%20b%2A~%2Fc" without it.
            while (matcher.find()) {
                String target = matcher.group(0);
                if ("+".equals(target)) {
                    target = "%20";
                } else if ("*".equals(target)) {
                    target = "%2A";
                } else if ("%7E".equals(target)) {
                    target = "~";
                } else if (keepForwardSlash && "%2F".equals(target)) {
                    target = "/";
                }
                // None of the replacement strings contain "$" or a backslash, so appendReplacement
                // inserts them literally.
                matcher.appendReplacement(buffer, target);
            }
            matcher.appendTail(buffer);
            result = buffer.toString();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return result;
    }

    public static String replaceDefault(String media, String defaultStr) {
        // The comparison ignores case, so "Default" is also replaced. A null media is returned as
        // null.
        String result = "default".equalsIgnoreCase(media) ? defaultStr : media;
        return result;
    }

    public static boolean isEmpty(String obj) {
        // A string of only whitespace counts as not empty.
        return obj == null || obj.length() == 0;
    }
}
