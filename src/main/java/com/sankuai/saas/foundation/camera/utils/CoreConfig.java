/*
 * Builds thread names prefixed with the shared module name, e.g. "EmpowerCore-worker".
 */
package com.sankuai.saas.foundation.camera.utils;

public class CoreConfig {
    public static String MODULE_NAME = "EmpowerCore";

    public static String generateThreadName(String name) {
        return String.format("%s-%s", MODULE_NAME, name);
    }
}
