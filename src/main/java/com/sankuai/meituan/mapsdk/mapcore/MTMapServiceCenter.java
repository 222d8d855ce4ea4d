package com.sankuai.meituan.mapsdk.mapcore;

import android.content.Context;

public class MTMapServiceCenter {
    private static volatile Context context;

    public static void init(Context appContext) {
        context = appContext != null ? appContext.getApplicationContext() : null;
    }

    public static Context getContext() {
        return context;
    }
}
