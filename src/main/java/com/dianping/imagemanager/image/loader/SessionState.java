package com.dianping.imagemanager.image.loader;

/**
 * A load session's life: created, queued on the loader's pool, done.
 */
enum SessionState {
    IDLE,
    PENDING,
    FINISHED
}
