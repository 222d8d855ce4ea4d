// The IM SDK HTTP layer's request-body writer: writes the body into the connection's output stream.
package com.sankuai.xm.network.http;

import java.io.OutputStream;

public interface OutputStreamCallback {
    void writeTo(OutputStream out);
}
