package com.dianping.imagemanager.image.loader;

import com.dianping.imagemanager.utils.downloadphoto.BaseImageRequest;

/**
 * The work of one session on a loader's pool.
 */
abstract class BaseTask<R extends BaseImageRequest, S extends BaseSession<R>> implements Runnable {
    protected final S session;

    BaseTask(S session) {
        this.session = session;
    }
}
