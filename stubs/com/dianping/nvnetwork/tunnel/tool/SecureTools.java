// Stand-in for the long-connection network SDK's secure tools: the empty-text check.
package com.dianping.nvnetwork.tunnel.tool;

public class SecureTools {
    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }
}
