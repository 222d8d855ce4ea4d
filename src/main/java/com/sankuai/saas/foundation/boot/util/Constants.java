/*
 * Holds a fixed scene name plus launch strings filled in at runtime; the private constructor
 * throws, so no instance exists.
 */
package com.sankuai.saas.foundation.boot.util;

public final class Constants {

    public static final String SCENE = "boot";

    public static String LAUNCH_DEFAULT;

    public static String LAUNCH_OUTSIDE;

    public static String LAUNCH_INTERNAL;

    private Constants() {
        throw new IllegalStateException("shouldn't init instance");
    }
}
