// Stand-in for the long-connection network SDK's default service, a network engine: built from a
// context; it carries no connection of its own.
package com.dianping.nvnetwork;

import android.content.Context;

public class NVDefaultNetworkService implements NVNetworkService {
    private final Context context;

    NVDefaultNetworkService(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }

    public static class Builder {
        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public NVDefaultNetworkService build() {
            return new NVDefaultNetworkService(context);
        }
    }
}
