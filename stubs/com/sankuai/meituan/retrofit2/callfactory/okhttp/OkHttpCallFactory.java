// Stand-in for the network library's OkHttp 2 call factory: each call runs on the given OkHttp 2 client.
package com.sankuai.meituan.retrofit2.callfactory.okhttp;

import com.sankuai.meituan.retrofit2.Header;
import com.sankuai.meituan.retrofit2.Request;
import com.sankuai.meituan.retrofit2.ResponseBody;
import com.sankuai.meituan.retrofit2.raw.RawCall;
import com.sankuai.meituan.retrofit2.raw.RawResponse;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import okio.BufferedSink;

public final class OkHttpCallFactory implements RawCall.Factory {
    private final OkHttpClient client;

    private OkHttpCallFactory(OkHttpClient client) {
        this.client = client;
    }

    public static OkHttpCallFactory create(OkHttpClient client) {
        if (client == null) {
            throw new NullPointerException("client == null");
        }
        return new OkHttpCallFactory(client);
    }

    @Override
    public RawCall get(final Request request) {
        return new RawCall() {
            private volatile Call call;

            @Override
            public Request request() {
                return request;
            }

            @Override
            public RawResponse execute() throws IOException {
                com.squareup.okhttp.Request.Builder builder = new com.squareup.okhttp.Request.Builder().url(request.url());
                for (Header header : request.headers()) {
                    builder.addHeader(header.getName(), header.getValue());
                }
                com.squareup.okhttp.RequestBody body = null;
                final com.sankuai.meituan.retrofit2.RequestBody source = request.body();
                if (source != null) {
                    final MediaType type = source.contentType() == null ? null : MediaType.parse(source.contentType());
                    body = new com.squareup.okhttp.RequestBody() {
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
                } else if ("POST".equals(request.method()) || "PUT".equals(request.method()) || "PATCH".equals(request.method())) {
                    body = com.squareup.okhttp.RequestBody.create(null, new byte[0]);
                }
                builder.method(request.method(), body);
                call = client.newCall(builder.build());
                final com.squareup.okhttp.Response response = call.execute();
                List<Header> headers = new ArrayList<>();
                for (int i = 0; i < response.headers().size(); i++) {
                    headers.add(new Header(response.headers().name(i), response.headers().value(i)));
                }
                final com.squareup.okhttp.ResponseBody okBody = response.body();
                ResponseBody responseBody = okBody == null ? null : new ResponseBody() {
                    @Override
                    public String contentType() {
                        MediaType type = okBody.contentType();
                        return type == null ? null : type.toString();
                    }

                    @Override
                    public long contentLength() {
                        try {
                            return okBody.contentLength();
                        } catch (IOException e) {
                            return -1;
                        }
                    }

                    @Override
                    public InputStream source() {
                        try {
                            return okBody.byteStream();
                        } catch (IOException e) {
                            return null;
                        }
                    }

                    @Override
                    public void close() {
                        try {
                            okBody.close();
                        } catch (IOException e) {
                            // ignored
                        }
                    }
                };
                return new RawResponse.Builder()
                        .url(response.request().urlString())
                        .code(response.code())
                        .reason(response.message())
                        .headers(headers)
                        .body(responseBody)
                        .build();
            }

            @Override
            public void cancel() {
                Call current = call;
                if (current != null) {
                    current.cancel();
                }
            }
        };
    }
}
