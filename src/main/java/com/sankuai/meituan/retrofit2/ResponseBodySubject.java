/*
 * Wraps a body so that reads of its stream can be watched. Type, length and close are passed
 * through to the wrapped body. The stream is wrapped in an InputStreamSubject only on the first
 * source() call, and observe() works whether it runs before or after that call.
 */
package com.sankuai.meituan.retrofit2;

import java.io.InputStream;

class ResponseBodySubject extends ResponseBody {

    public ResponseBodySubject(ResponseBody body) {
        this.body = body;
    }

    void observe(InputStreamObserver observer) {
        this.observer = observer;
        if (this.subject != null) {
            this.subject.setObserver(this.observer);
        }
    }

    @Override
    public InputStream source() {
        // The wrapper is built once and reused. If the wrapped body gives a null stream, null is
        // returned and the next call tries again.
        if (this.subject == null) {
            InputStream source = this.body.source();
            if (source != null) {
                this.subject = new InputStreamSubject(source);
                this.subject.setObserver(this.observer);
            }
        }
        return this.subject;
    }

    @Override
    public long contentLength() {
        return this.body.contentLength();
    }

    @Override
    public String contentType() {
        return this.body.contentType();
    }

    @Override
    public void close() {
        this.body.close();
    }

    private ResponseBody body;

    private InputStreamSubject subject = null;

    private InputStreamObserver observer = null;

}
