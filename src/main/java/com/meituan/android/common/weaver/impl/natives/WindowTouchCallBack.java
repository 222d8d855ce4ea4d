/*
 * Receives the touch gestures that WindowCallback's detector reports.
 */
package com.meituan.android.common.weaver.impl.natives;

interface WindowTouchCallBack {
    public void onSingleTap();

    public void onDown();

    public void onScroll();
}
