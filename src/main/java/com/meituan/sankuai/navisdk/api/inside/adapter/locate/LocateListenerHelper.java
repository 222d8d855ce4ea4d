/*
 * Final class of static entry points for starting and stopping location updates, taking an
 * ILocateController and a listener, plus interval and minimum distance for starting.
 */
package com.meituan.sankuai.navisdk.api.inside.adapter.locate;

import com.meituan.android.common.pos.ILocateListener;

public final class LocateListenerHelper {

    public static void stopLocating(ILocateController controller, ILocateListener iLocateListener) {
    }

    public static void startLocating(ILocateController controller, ILocateListener iLocateListener, int interval, int minDistance) {
    }

}
