/*
 * Named lifecycle stages, plus ON_ANY, for tagging lifecycle events.
 */
package com.dianping.shield.lifecycle

enum class LifecycleEvent {
    ON_CREATE,
    ON_START,
    ON_RESUME,
    ON_PAUSE,
    ON_STOP,
    ON_DESTROY,
    ON_ANY
}
