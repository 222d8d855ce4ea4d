package com.dianping.imagemanager.utils.downloadphoto.httpservice;

/**
 * A request to a url.
 */
public interface Request {
    String url();
}
