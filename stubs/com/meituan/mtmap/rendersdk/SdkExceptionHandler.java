// Stand-in for the native map renderer SDK's exception handler: an exception the map's Java layer catches goes to the log.
package com.meituan.mtmap.rendersdk;

import android.util.Log;

public class SdkExceptionHandler {
    public static void handleException(Throwable t) {
        Log.w("MTMapRender", "map render sdk", t);
    }
}
