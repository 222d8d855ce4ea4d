package com.dianping.imagemanager.utils.downloadphoto.httpservice;

/**
 * A request's outcome: its result, or the error that stopped it.
 */
public interface Response {
    Object result();

    Object error();
}
