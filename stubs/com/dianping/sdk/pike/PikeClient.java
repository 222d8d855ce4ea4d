// Stand-in for the long-connection push SDK's client factory, a push service.
package com.dianping.sdk.pike;

import android.content.Context;

public class PikeClient extends PikeBaseClient {

    private PikeClient(PikeConfig config) {
        super(config);
    }

    public static PikeClient newClient(Context context, PikeConfig config) {
        return new PikeClient(config);
    }
}
