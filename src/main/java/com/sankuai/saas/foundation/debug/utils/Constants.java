/*
 * Holds the shared scene name; the private constructor throws on any instantiation attempt.
 */
package com.sankuai.saas.foundation.debug.utils;

public class Constants {

    private Constants() {
        throw new IllegalStateException("shouldn't init instance");
    }

    public static final String SCENE = "debug";
}
