/*
 * Lifecycle hooks for the create, start, resume, pause, stop and destroy stages. It also covers
 * low memory, size changes and saving state into a Bundle.
 */
package com.sankuai.meituan.mapsdk.maps.interfaces;

import android.os.Bundle;

public interface ILifecycle {

    void onCreate(Bundle savedInstanceState);

    void onResume();

    void onPause();

    void onStart();

    void onStop();

    void onDestroy();

    void onLowMemory();

    void onSizeChanged(int width, int height, int oldw, int oldh);

    void onSaveInstanceState(Bundle outState);

}
