/*
 * Session type that ties BaseSession to local image requests, with no added members.
 */
package com.dianping.imagemanager.image.loader;

import com.dianping.imagemanager.utils.downloadphoto.LocalImageRequest;

class LocalSession extends BaseSession<LocalImageRequest> {
}
