/*
 * Returns the same prebuilt Request object from every create call, never rebuilding it.
 */
package com.sankuai.meituan.retrofit2;

final class ApiRequestFactory implements RequestFactory {

    private final Request request;

    public ApiRequestFactory(Request request) {
        this.request = request;
    }

    @Override
    public Request create() {
        return request;
    }
}
