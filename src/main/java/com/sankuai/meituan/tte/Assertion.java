/*
 * Two static hooks, fail and check, that take an argument and do nothing.
 */
package com.sankuai.meituan.tte;

class Assertion {
    public static void fail(Throwable t) {
    }

    public static void check(String msg) {
    }
}
