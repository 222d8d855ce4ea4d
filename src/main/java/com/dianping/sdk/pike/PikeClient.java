package com.dianping.sdk.pike;

import android.content.Context;

/**
 * The client a business makes for its pushes.
 */
public class PikeClient extends PikeBaseClient {

    private PikeClient(Context context, PikeConfig config) {
        super(context, config);
    }

    public static PikeClient newClient(Context context, PikeConfig config) {
        return new PikeClient(context, config);
    }
}
