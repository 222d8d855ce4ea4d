/*
 * String helpers for file paths built on the platform separator. getFileName and getParentPath
 * split a path at its last separator. normalize collapses repeated separators and resolves "." and
 * ".." segments. joinPath glues a parent and a child name together. None of them touch the file
 * system; they only rewrite the string. normalize and joinPath finish with trimTrailingSeparators,
 * so their results do not end in a separator, except for the lone separator that normalize returns
 * for a root-level "..".
 */
package com.meituan.dio.utils;

import java.io.File;

public class PathUtil {

    private static final char DOT_CHAR = '.';
    private static final String DOUBLE_DOT                        = "..";

    /**
     * Patterns used by normalize. With '/' as separator they read "//", "/./", "./", "/.", "/../",
     * "../" and "/..".
     */
    private static final String DOUBLE_SEPARATOR = File.separator + File.separator;
    private static final String SEPARATOR_DOT_SEPARATOR = File.separator + "." + File.separator;
    private static final String DOT_SEPARATOR_PREFIX = "." + File.separator;
    private static final String SEPARATOR_DOT_SUFFIX = File.separator + ".";
    private static final String SEPARATOR_DOUBLE_DOT_SEPARATOR = File.separator + ".." + File.separator;
    private static final String DOUBLE_DOT_SEPARATOR = ".." + File.separator;
    private static final String SEPARATOR_DOUBLE_DOT = File.separator + "..";

    /**
     * 获取文件名
     */
    public static String getFileName(String path) {
        if (path == null) {
            return null;
        }
        if (path.isEmpty()) {
            return "";
        }

        //文件路径 / 结尾
        int end = path.charAt(path.length() - 1) == File.separatorChar ? path.length() - 2 : path.length() - 1;
        // end indexes the last character of the name, and exactly one trailing separator is
        // skipped. With '/', "a/b/" gives end 2 and the name "b", while a lone "/" gives end -1
        // and returns the empty string.
        if (end < 0) {
            return "";
        }
        // The name starts just after the last separator at or before end, or at 0 when there is
        // none. For example, "a/b" gives lastIndexOf 1 and begin 2.
        int begin = path.lastIndexOf(File.separatorChar, end) + 1;
        return path.substring(begin, end + 1);
    }

    /**
     * 获取父路径
     */
    public static String getParentPath(String path) {
        // Null, empty and separator-free inputs have no parent and return null.
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        // As in getFileName, one trailing separator is ignored, so "a/b/" and "a/b" both give "a".
        int end = path.charAt(path.length() - 1) == File.separatorChar ? path.length() - 2 : path.length() - 1;
        if (end < 0) {
            return null;
        }
        int index = path.lastIndexOf(File.separatorChar, end);
        if (index < 0) {
            return null;
        }
        // A root-level path such as "/a" yields the empty string here, not null.
        return path.substring(0, index);
    }

    /**
     * Normalizes the path and removes the redundant parts, following these rules.
     <p>
     1. A null path stays null.
     <p>
     2. The ".." means returning to the superior directory; leading ".." segments are kept.
     <p>
     3. The "." means the current directory.
     <p>
     4. More than one "/" regarded as a "/".
     <p>
     5. Remove the trailing "/".
     */
    public static String normalize(String path) {
        if (path == null) {
            return null;
        }

        if (path.isEmpty()) {
            return "";
        }

        path = trimTrailingSeparators(path);

        // The replace is repeated because a single pass turns "///" into "//".
        while (path.contains(DOUBLE_SEPARATOR)) {
            path = path.replace(DOUBLE_SEPARATOR, File.separator);
        }

        int length = path.length();
        int separatorIndex = path.indexOf(File.separatorChar);
        if (separatorIndex < 0) { // Single segment without separator
            // A lone "." means the current directory and becomes "". Any other single segment,
            // ".." included, is returned unchanged.
            if (length == 1 && path.charAt(0) == DOT_CHAR) {
                return "";
            }
            return path;
        }

        // Determine if input contains ../  ./ .. .
        // It is guaranteed that there is no duplicate separators, so compare once each.
        boolean isDoubleDot = separatorIndex == 2 && path.charAt(0) == DOT_CHAR && path.charAt(1) == DOT_CHAR;
        // isDoubleDot stays true only while every segment seen so far is "..", because such
        // leading segments are kept. isOutOfBand marks a leading "./", which is dropped by
        // starting at index 2.
        boolean isOutOfBand = separatorIndex == 1 && path.charAt(0) == DOT_CHAR;
        int start = isOutOfBand ? separatorIndex + 1 : 0;
        boolean needsNormalize;
        // The fast scan visits each segment after a separator and stops at the first one that
        // needs rewriting: a "." segment, or a ".." that follows a real name.
        while (true) {
            int pos = separatorIndex + 1;
            int nextIndex = path.indexOf(File.separatorChar, pos);
            if (nextIndex < 0) {
                // In the last segment, "." always needs work, but ".." only does when a non-".."
                // segment precedes it. So "../.." is left alone while "a/.." is resolved.
                needsNormalize = (separatorIndex == length - 2) && (path.charAt(pos) == DOT_CHAR);
                if (separatorIndex == length - 3 && (path.charAt(pos) == DOT_CHAR) && (path.charAt(separatorIndex + 2) == DOT_CHAR)) {
                    needsNormalize = !isDoubleDot;
                }
                break;
            }
            // length2 is the segment length plus one, so 2 means a one-character segment and 3 a
            // two-character one.
            int length2 = nextIndex - separatorIndex;
            if ((length2 == 2) && (path.charAt(pos) == DOT_CHAR)) {
                needsNormalize = true;
                break;
            }
            if ((length2 == 3) && (path.charAt(pos) == DOT_CHAR) && (path.charAt(separatorIndex + 2) == DOT_CHAR)) {
                // ".." only stays unresolved while all segments before it are ".." too
                if (!isDoubleDot) {
                    needsNormalize = true;
                    break;
                }
            } else {
                isDoubleDot = false;
            }
            separatorIndex = nextIndex;
        }

        // Nothing to resolve, so only a leading "./" is cut off: "./a/b" becomes "a/b".
        if (!needsNormalize) {
            if (!isOutOfBand) {
                return trimTrailingSeparators(path);
            } else {
                return trimTrailingSeparators(path.substring(start));
            }
        }

        // Start processing
        if (isOutOfBand) {
            path = path.substring(start);
        }

        int i;
        // Each "/./" collapses to one separator: "a/./b" joins "a" with "/b". One occurrence is
        // removed per pass, so "a/././b" takes two passes.
        while ((i = path.indexOf(SEPARATOR_DOT_SEPARATOR)) >= 0) {
            path = path.substring(0, i) + path.substring(i + 2);
        }

        while (path.startsWith(DOT_SEPARATOR_PREFIX)) {
            path = path.substring(2);
        }

        while (path.endsWith(SEPARATOR_DOT_SUFFIX)) {
            path = path.substring(0, path.length() - 1);
        }

        // A path made only of dots and separators, such as "./.", ends here as "." and maps to "".
        if (path.length() == 1 && path.charAt(0) == DOT_CHAR) {
            return "";
        }

        // The search starts past a leading "../", so that segment is never treated as a name to
        // cancel.
        i = path.startsWith(DOUBLE_DOT_SEPARATOR) ? 3 : 0;
        while (true) {
            i = path.indexOf(SEPARATOR_DOUBLE_DOT_SEPARATOR, i);
            if (i < 0) {
                break;
            }

            // prev is the separator before the segment this ".." cancels, or -1 when that segment
            // starts the path.
            int prev = path.lastIndexOf(File.separatorChar, i - 1);

            if (prev < 0) {
                // A path starting with "/../" cannot go above the root, so the ".." is dropped:
                // "/../x" becomes "/x".
                if (i == 0) {
                    path = path.substring(i + 3);
                    i = 0;
                } else if (i == 2 && (path.charAt(i - 1) == DOT_CHAR) && (path.charAt(i - 2) == DOT_CHAR)) {
                    // The segment to cancel is itself a leading "..", so both are kept and the
                    // search moves on.
                    i += 3;
                    continue;
                } else {
                    // The first segment is a name, so "a/../b" loses "a/../" and becomes "b".
                    path = path.substring(i + 4);
                    i = 0;
                }

            } else if (((i - prev) == 3) && (path.charAt(i - 1) == DOT_CHAR) && (path.charAt(i - 2) == DOT_CHAR)) {
                // A ".." segment is never cancelled by another "..", so it is kept.
                i += 3;
                continue;
            } else {
                // This drops "/name/.." and rescans from prev, because the removal may expose
                // another pair. For example, "x/a/../b" becomes "x" plus "/b", giving "x/b".
                path = path.substring(0, prev) + path.substring(i + 3);
                i = prev;
            }
        }

        // A trailing "/.." resolves the same way. "/.." returns the root separator, "a/.." becomes
        // "", and "x/a/.." becomes "x"; a trailing ".." preceded by ".." stops the loop.
        while (path.endsWith(SEPARATOR_DOUBLE_DOT)) {
            length = path.length() - 3;
            if (length == 0) {
                return File.separator;
            }

            int prev = path.lastIndexOf(File.separatorChar, length - 1);
            if (prev < 0) {
                if (length == 2 && (path.charAt(length - 1) == DOT_CHAR) && (path.charAt(length - 2) == DOT_CHAR)) {
                    break;
                }
                path = path.substring(length + 3);
            } else if (((length - prev) == 3) && (path.charAt(length - 1) == DOT_CHAR) && (path.charAt(length - 2) == DOT_CHAR)) {
                break;
            } else {
                path = path.substring(0, prev) + path.substring(length + 3);
            }
        }

        return trimTrailingSeparators(path);
    }

    /**
     * Removes every trailing separator, so "a//" becomes "a" and "/" becomes the empty string.
     */
    private static String trimTrailingSeparators(String path) {
        if (path == null) {
            return null;
        }
        while (path.length() > 0 && path.charAt(path.length() - 1) == File.separatorChar) {
            path = path.substring(0, path.length() - 1);
        }
        return path;
    }

    /**
     * Joins without normalizing. An empty name returns the trimmed parent, and null stays null. An
     * empty parent, or a name starting with a separator, returns the trimmed name alone. Otherwise
     * one separator is inserted only where the parent lacks it, so ("a/", "b/") gives "a/b".
     */
    public static String joinPath(String parentPath, String name) {
        if (TextUtils.isEmpty(name)) {
            return trimTrailingSeparators(parentPath);
        }

        if (TextUtils.isEmpty(parentPath) || name.charAt(0) == File.separatorChar) {
            return trimTrailingSeparators(name);
        }

        String ret = parentPath;
        if (!parentPath.endsWith(File.separator)) {
            ret += File.separator;
        }
        ret += trimTrailingSeparators(name);
        return ret;
    }
}
