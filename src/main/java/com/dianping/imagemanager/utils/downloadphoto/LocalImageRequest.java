package com.dianping.imagemanager.utils.downloadphoto;

/**
 * An image from a local file (a path or a file:// uri).
 */
public class LocalImageRequest extends BaseImageRequest {

    public LocalImageRequest(String path) {
        super(path);
    }
}
