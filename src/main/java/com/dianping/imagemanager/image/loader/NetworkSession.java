package com.dianping.imagemanager.image.loader;

import com.dianping.imagemanager.utils.downloadphoto.NetworkImageRequest;

/**
 * Session type for url requests. It adds nothing to BaseSession.
 */
class NetworkSession extends BaseSession<NetworkImageRequest> {
}
