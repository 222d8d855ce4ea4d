/*
 * Single callback fired when a reused map's first render finishes.
 */
package com.sankuai.meituan.mapsdk.maps.interfaces;

public interface OnReusedMapFirstRenderFinishListener {

    void onFirstRenderFinish();
}
