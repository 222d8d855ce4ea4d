/*
 * Argument and null checks, plus a small formatter that only understands %s placeholders and is
 * used to build failure messages.
 */
package com.meituan.android.movie.cache;

import java.util.Objects;

final class MoviePreconditions {
    /**
     * The message is formatted only when the check fails.
     */
    public static void checkArgument(boolean expression,
                                     String errorMessageTemplate, Object... errorMessageArgs) {
        if (!expression) {
            throw new IllegalArgumentException(
                    format(errorMessageTemplate, errorMessageArgs));
        }
    }

    /**
     * Throws NullPointerException on null and otherwise returns the reference, so a caller can
     * check and assign in one step.
     */
    static <T> T checkNotNull(T reference) {
        Objects.requireNonNull(reference);
        return reference;
    }

    static String format(String template, Object... args) {
        template = String.valueOf(template); // null -> "null"

        // start substituting the arguments into the '%s' placeholders
        StringBuilder builder = new StringBuilder(
                template.length() + 16 * args.length);
        int templateStart = 0;
        int i = 0;
        // Each %s takes the next argument in order, and any other % sequence is copied as text.
        // For example, format("%s is %s", "a") gives "a is %s".
        while (i < args.length) {
            int placeholderStart = template.indexOf("%s", templateStart);
            if (placeholderStart == -1) {
                break;
            }
            builder
                    .append(template.substring(templateStart, placeholderStart));
            builder.append(args[i++]);
            templateStart = placeholderStart + 2;
        }
        // Text after the last filled placeholder, including any unfilled %s, is copied unchanged.
        builder.append(template.substring(templateStart));

        // if we run out of placeholders, append the extra args in square braces
        if (i < args.length) {
            builder.append(" [").append(args[i++]);
            while (i < args.length) {
                builder.append(", ").append(args[i++]);
            }
            builder.append(']');
        }

        return builder.toString();
    }

    private MoviePreconditions() {
    }
}
