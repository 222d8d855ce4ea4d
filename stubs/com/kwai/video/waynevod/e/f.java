// Stand-in for the Kwai vod player engine's (wayne vod) device-capability manager: keeps the context it is given.
package com.kwai.video.waynevod.e;

import android.content.Context;

public class f {
    private static final f INSTANCE = new f();
    private Context context;

    public static f a() {
        return INSTANCE;
    }

    public void a(Context appContext) {
        context = appContext;
    }
}
