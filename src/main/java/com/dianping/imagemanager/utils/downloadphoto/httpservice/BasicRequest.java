/*
 * Base for requests that stores a single url and returns it from both url() and toString();
 * BasicHttpRequest extends toString to put the method in front.
 */
package com.dianping.imagemanager.utils.downloadphoto.httpservice;

public abstract class BasicRequest implements Request {

    private String url;

    public BasicRequest(String url) {
        this.url = url;
    }

    @Override
    public String toString() {
        return url;
    }

    @Override
    public String url() {
        return url;
    }
}
