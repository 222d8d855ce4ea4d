/*
 * Callback that receives each touch as a raw Android MotionEvent.
 */
package com.sankuai.meituan.mapsdk.maps.interfaces;

import android.view.MotionEvent;

public interface MapTouchListener {
    void onTouch(MotionEvent event);
}
