// Stand-in for the native map SDK's MapTouchListener: raw touch events on a map view.
package com.sankuai.meituan.mapsdk.maps.interfaces;

import android.view.MotionEvent;

public interface MapTouchListener {
    void onTouch(MotionEvent event);
}
