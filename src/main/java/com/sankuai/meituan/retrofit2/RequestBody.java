package com.sankuai.meituan.retrofit2;

import java.io.IOException;
import java.io.OutputStream;

/**
 * The body of a request: its content type, its length (-1 when unknown) and its bytes.
 */
public interface RequestBody {

    String contentType();

    long contentLength();

    void writeTo(OutputStream out) throws IOException;
}
