/*
 * Receives activity-style lifecycle steps, with the saved state passed to onCreate.
 */
package com.dianping.shield.lifecycle

import android.os.Bundle

interface PageLifecycleObserver {
    fun onCreate(savedInstanceState: Bundle?)
    fun onStart()
    fun onResume()
    fun onPause()
    fun onStop()
    fun onDestroy()
}
