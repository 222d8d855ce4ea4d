// Stand-in for the long-connection network SDK's secure-info cache of a tunnel (its keys kept across launches); with no
// key exchange here it holds nothing but its tunnel's name.
package com.dianping.nvnetwork.tnold.secure;

import android.content.Context;

public class NormalCacheSecureInfo {
    private final String tunnelName;

    public NormalCacheSecureInfo(Context context, String tunnelName) {
        this.tunnelName = tunnelName;
    }
}
