/*
 * Wraps a RawResponse so that an InputStreamObserver can watch reads of the body stream; code,
 * headers, reason and url go straight to the wrapped response, and only body is intercepted.
 */
package com.sankuai.meituan.retrofit2;

import androidx.annotation.Nullable;

import com.sankuai.meituan.retrofit2.raw.RawResponse;

import java.util.List;

/**
 * 用这一层是为了支持在网络请求过程中关联监听InputStream的读写
 */
class RawResponseSubject implements RawResponse {
    private RawResponse delegate;
    private ResponseBodySubject bodySubject = null;
    private InputStreamObserver observer = null;

    public RawResponseSubject(RawResponse origin) {
        this.delegate = origin;
    }

    /**
     * The observer may be set before or after body() is first called: if the body wrapper already
     * exists it is attached now, otherwise body() attaches it on creation.
     */
    void setObserver(InputStreamObserver observer) {
        this.observer = observer;

        if (bodySubject != null) {
            bodySubject.observe(observer);
        }
    }

    @Override
    public ResponseBody body() {
        // The body wrapper is created once and then reused, so every call returns the same
        // observed body; a null body from the wrapped response gives null, and creation is tried
        // again on the next call.
        if (bodySubject == null) {
            ResponseBody body = delegate.body();
            if (body != null) {
                bodySubject = new ResponseBodySubject(body);
                bodySubject.observe(observer);
            }
        }
        return bodySubject;
    }

    @Override
    public int code() {
        return delegate.code();
    }

    @Override
    @Nullable
    public List<Header> headers() {
        return delegate.headers();
    }

    @Override
    public String reason() {
        return delegate.reason();
    }

    @Override
    public String url() {
        return delegate.url();
    }

}
