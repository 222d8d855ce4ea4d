/*
 * Holds a result object and an error object given at construction and returns each one unchanged;
 * either may be null, since the constructor does not check them.
 */
package com.dianping.imagemanager.utils.downloadphoto.httpservice;

public class BasicResponse implements Response {

    private Object result;
    private Object error;

    public BasicResponse(Object aResult, Object anError) {
        result = aResult;
        error = anError;
    }

    @Override
    public Object error() {
        return error;
    }

    @Override
    public Object result() {
        return result;
    }
}
