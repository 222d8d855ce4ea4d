package com.dianping.imagemanager.image.loader;

import com.dianping.imagemanager.utils.downloadphoto.BaseImageRequest;
import com.dianping.imagemanager.utils.downloadphoto.DownloadContent;
import com.dianping.imagemanager.utils.downloadphoto.ImageDownloadListener;

/**
 * One caller waiting on a session: its request, its listener and, once loaded, its result.
 */
class SessionEntry<R extends BaseImageRequest> {
    final R request;
    final ImageDownloadListener listener;
    DownloadContent content;

    SessionEntry(R request, ImageDownloadListener listener) {
        this.request = request;
        this.listener = listener;
    }
}
