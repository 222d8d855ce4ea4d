// Stand-in for the network library's OkHttp 3 call factory: each call runs on the given OkHttp client.
package com.sankuai.meituan.retrofit2.callfactory.okhttp3;

import com.sankuai.meituan.retrofit2.Header;
import com.sankuai.meituan.retrofit2.Request;
import com.sankuai.meituan.retrofit2.ResponseBody;
import com.sankuai.meituan.retrofit2.raw.RawCall;
import com.sankuai.meituan.retrofit2.raw.RawResponse;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.internal.http.HttpMethod;
import okio.BufferedSink;

public final class OkHttp3CallFactory implements RawCall.Factory {
    private final OkHttpClient client;

    private OkHttp3CallFactory(OkHttpClient client) {
        if (client == null) {
            throw new NullPointerException("client == null");
        }
        this.client = client;
    }

    public static OkHttp3CallFactory create(OkHttpClient client) {
        return new OkHttp3CallFactory(client);
    }

    public OkHttpClient getClient() {
        return client;
    }

    @Override
    public RawCall get(Request request) {
        return new OkRawCall(client, request);
    }

    private static final class OkRawCall implements RawCall {
        private final OkHttpClient client;
        private final Request request;
        private volatile Call call;
        private volatile boolean canceled;

        OkRawCall(OkHttpClient client, Request request) {
            this.client = client;
            this.request = request;
        }

        @Override
        public Request request() {
            return request;
        }

        @Override
        public RawResponse execute() throws IOException {
            okhttp3.Request.Builder builder = new okhttp3.Request.Builder().url(request.url());
            for (Header header : request.headers()) {
                builder.addHeader(header.getName(), header.getValue());
            }
            okhttp3.RequestBody body = null;
            final com.sankuai.meituan.retrofit2.RequestBody source = request.body();
            if (source != null) {
                final MediaType type = source.contentType() == null ? null : MediaType.parse(source.contentType());
                body = new okhttp3.RequestBody() {
                    @Override
                    public MediaType contentType() {
                        return type;
                    }

                    @Override
                    public long contentLength() {
                        return source.contentLength();
                    }

                    @Override
                    public void writeTo(BufferedSink sink) throws IOException {
                        source.writeTo(sink.outputStream());
                    }
                };
            } else if (HttpMethod.requiresRequestBody(request.method())) {
                body = okhttp3.RequestBody.create(null, new byte[0]);
            }
            builder.method(request.method(), body);
            OkHttpClient callClient = request.timeout() > 0
                    ? client.newBuilder().callTimeout(request.timeout(), java.util.concurrent.TimeUnit.MILLISECONDS).build()
                    : client;
            call = callClient.newCall(builder.build());
            if (canceled) {
                call.cancel();
            }
            final okhttp3.Response response = call.execute();
            List<Header> headers = new ArrayList<>();
            for (int i = 0; i < response.headers().size(); i++) {
                headers.add(new Header(response.headers().name(i), response.headers().value(i)));
            }
            final okhttp3.ResponseBody okBody = response.body();
            ResponseBody responseBody = okBody == null ? null : new ResponseBody() {
                @Override
                public String contentType() {
                    MediaType type = okBody.contentType();
                    return type == null ? null : type.toString();
                }

                @Override
                public long contentLength() {
                    return okBody.contentLength();
                }

                @Override
                public InputStream source() {
                    return okBody.byteStream();
                }

                @Override
                public void close() {
                    okBody.close();
                }
            };
            return new RawResponse.Builder()
                    .url(response.request().url().toString())
                    .code(response.code())
                    .reason(response.message())
                    .headers(headers)
                    .body(responseBody)
                    .build();
        }

        @Override
        public void cancel() {
            canceled = true;
            Call current = call;
            if (current != null) {
                current.cancel();
            }
        }
    }
}
