/*
 * Tracks whether the app is in the foreground by counting started activities in the lifecycle
 * callbacks that registerLifecycle installs. It notifies each AppSwitchCallback when the count
 * reaches 1 (foreground) or 0 (background). A switch read on each start decides whether starts are
 * recorded by activity hash code, so a stop only counts down for a recorded activity. A separate
 * counter of created minus destroyed activities backs activityCount. Nothing is tracked until
 * registerLifecycle runs.
 */
package com.dianping.shield.lifecycle

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.dianping.shield.config.HornFallbackSwitch
import java.util.HashSet
import java.util.LinkedList

object AppObserver {
    /**
     * Started activities; e.g. A starts (1, onForeground), B starts (2), A stops (1), B stops (0,
     * onBackground).
     */
    private var startedCount = 0
    private var activityCounter = 0
    private var switchEnabled = false
    private var foreground = true
    private val callbacks: MutableList<AppSwitchCallback> = LinkedList()
    /**
     * Hash codes of activities started while the switch was on, matched against later stops.
     */
    private val activityHashes= HashSet<Int>()

    val activityCount: Int
        get() = AppObserver.activityCounter

    fun registerLifecycle(app: Application) {
        app.registerActivityLifecycleCallbacks(object : Application.ActivityLifecycleCallbacks {
            override fun onActivityStarted(activity: Activity) {
                // Re-read on every start; the stop handler uses whatever value the latest start
                // set.
                switchEnabled = HornFallbackSwitch.getInstance().isSwitchOn("appObserverSwitch")
                if (switchEnabled) {
                    activity?.let {
                        activityHashes.add(it.hashCode())
                    }
                    startedCount = Math.max(1, startedCount + 1)
                } else {
                    if (startedCount < 1) {
                        startedCount = 1
                    } else {
                        ++startedCount
                    }
                }
                // Only reaching exactly one notifies, so further starts while already foreground
                // stay silent.
                if (startedCount == 1) {
                    synchronized(callbacks) {
                        foreground = true
                        callbacks.forEach { it.onForeground() }
                    }
                }
            }

            override fun onActivityStopped(activity: Activity) {
                if (switchEnabled) {
                    var isToGoBI = true
                    activity?.let {
                        isToGoBI = activityHashes.remove(it.hashCode())
                    }
                    // Only count down for activities recorded on start (or when the activity is unknown)
                    if (isToGoBI) {
                        // Clamped so the count never drops below zero.
                        startedCount = Math.max(0, startedCount - 1)
                    }
                } else {
                    if (startedCount < 1) {
                        startedCount = 0
                    } else {
                        --startedCount
                    }
                }
                // Listeners are notified while holding the list lock, the same lock addCallback
                // and removeCallback take.
                if (startedCount == 0) {
                    synchronized(callbacks) {
                        foreground = false
                        callbacks.forEach { it.onBackground() }
                    }
                }
            }

            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
                ++activityCounter
            }

            override fun onActivityResumed(activity: Activity) {

            }

            override fun onActivityPaused(activity: Activity) {

            }

            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

            override fun onActivityDestroyed(activity: Activity) {
                --activityCounter
            }
        })
    }

    /**
     * Starts true before any activity event, and is read without taking the list lock.
     */
    fun isForeground(): Boolean {
        return foreground
    }

    fun addCallback(callback: AppSwitchCallback) {
        synchronized(callbacks) {
            this.callbacks.add(callback)
        }
    }

    fun removeCallback(callback: AppSwitchCallback) {
        synchronized(callbacks) {
            this.callbacks.remove(callback)
        }
    }
}
