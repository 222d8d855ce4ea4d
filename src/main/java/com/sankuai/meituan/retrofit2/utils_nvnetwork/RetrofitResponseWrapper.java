/*
 * Adapts an nvnetwork Response and its Request to the RawResponse interface used by retrofit2. The
 * constructor copies the header list into retrofit2 Header objects once and passes the response's
 * full-link model, wrapped in NVFullLinkIntervalModelImpl, to ResponseExt. The body, status code
 * and URL are read from the response or request each time they are asked for.
 */
package com.sankuai.meituan.retrofit2.utils_nvnetwork;

import com.dianping.nvnetwork.NVFullLinkIntervalModel;
import com.dianping.nvnetwork.Request;
import com.dianping.nvnetwork.Response;
import com.sankuai.meituan.retrofit2.Header;
import com.sankuai.meituan.retrofit2.ResponseBody;
import com.sankuai.meituan.retrofit2.ext.ResponseExt;
import com.sankuai.meituan.retrofit2.raw.RawResponse;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class RetrofitResponseWrapper implements RawResponse {
    private Response response;
    private List<Header> parsedHeaders;
    private Request request;

    public RetrofitResponseWrapper(Response response, Request request) {
        this.request = request;
        this.response = response;
        List<com.dianping.nvnetwork.Header> headers = response.getHeaderList();
        // A null or empty header list leaves parsedHeaders null rather than empty, and null
        // entries are skipped, so the copy can be shorter than the source.
        if (headers != null && headers.size() > 0) {
            this.parsedHeaders = new ArrayList<Header>(headers.size());
            for (com.dianping.nvnetwork.Header header : headers) {
                if (header != null) {
                    this.parsedHeaders.add(new Header(header.a(), header.b()));
                }
            }
        }

        ResponseExt responseExt = ResponseExt.c();
        NVFullLinkIntervalModel model = response.getFullLinkIntervalModel();

        // The model is handed on only when both ResponseExt.c() and the response's model are
        // non-null; otherwise nothing is passed.
        if (responseExt != null && model != null) {
            responseExt.n(new NVFullLinkIntervalModelImpl(model));
        }
    }

    @Override
    public ResponseBody body() {
        // Each call builds a new body object over the same result bytes.
        ResponseBody body = new ResponseBody() {
            @Override
            public long contentLength() {
                long contentLength = HttpHeaders.b(response.headers());
                // Falls back to the byte count of the result when HttpHeaders.b gives a negative
                // value; e.g. -1 with a 512-byte result gives 512, while a null result leaves the
                // negative value.
                if (contentLength < 0L && response.result() != null) {
                    contentLength = response.result().length;
                }
                return contentLength;
            }

            @Override
            public InputStream source() {
                // A null result yields an empty stream instead of null, so readers hit end of
                // stream at once; each call starts a fresh stream from the first byte.
                if (response.result() == null) {
                    return new ByteArrayInputStream(new byte[]{});
                }
                return new ByteArrayInputStream(response.result());
            }

            @Override
            public String contentType() {
                return HttpHeaders.c(response.headers(), "Content-Type");
            }
        };

        return body;
    }

    @Override
    public int code() {
        return response.statusCode();
    }

    /**
     * return a list of parsedHeaders.
     * parsedHeaders may be null.
     */
    @Override
    public List<Header> headers() {
        return parsedHeaders;
    }

    /**
     * always return null.
     */
    @Override
    public String reason() {
        return null;
    }

    @Override
    public String url() {
        // The URL comes from the request, not from the response.
        return request.url();
    }
}
