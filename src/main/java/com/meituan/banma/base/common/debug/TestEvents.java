/*
 * Two empty marker event types that TestComponent posts on the bus.
 */
package com.meituan.banma.base.common.debug;

public class TestEvents {

    private TestEvents() {
    }

    public static class TestForegroundEvent {}

    public static class TestBackgroundEvent {}
}
