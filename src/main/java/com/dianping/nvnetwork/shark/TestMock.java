/*
 * Holds a process-wide static flag for mock mode and supplies a fixed test endpoint list;
 * enableMock only sets the flag to true, and isMockEnabled reads it back.
 */
package com.dianping.nvnetwork.shark;

import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.List;

public class TestMock {
    public static boolean mockEnabled;

    public static boolean isMockEnabled() {
        return mockEnabled;
    }


    /**
     * Builds a new single-entry list on every call, so a caller can modify it without affecting
     * later calls.
     */
    public static List<SocketAddress> getTestServerAddresses() {
        List<SocketAddress> list = new ArrayList<>();

        InetSocketAddress socketAddress = new InetSocketAddress("10.82.235.52", 6121);
        list.add(socketAddress);

        return list;
    }

    public static void enableMock() {
        mockEnabled = true;
    }
}
