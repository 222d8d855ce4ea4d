// Stand-in for the long-connection network SDK's tunnel utilities: a fresh id for a tunnel connection.
package com.dianping.nvnetwork.tunnel;

import java.util.UUID;

public class TunnelUtils {
    public static String generateId() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
