// Stand-in for the network library's long-connection call factory, a network engine: there is no
// long-connection service here, so every call fails with an IOException.
package com.sankuai.meituan.retrofit2.callfactory.nvnetwork;

import com.dianping.nvnetwork.NVNetworkService;
import com.sankuai.meituan.retrofit2.Request;
import com.sankuai.meituan.retrofit2.raw.RawCall;
import com.sankuai.meituan.retrofit2.raw.RawResponse;

import java.io.IOException;

public final class NVNetworkCallFactory implements RawCall.Factory {
    private final NVNetworkService service;

    private NVNetworkCallFactory(NVNetworkService service) {
        this.service = service;
    }

    public static NVNetworkCallFactory create(NVNetworkService service) {
        return new NVNetworkCallFactory(service);
    }

    @Override
    public RawCall get(final Request request) {
        return new RawCall() {
            @Override
            public Request request() {
                return request;
            }

            @Override
            public RawResponse execute() throws IOException {
                throw new IOException("no long-connection network service");
            }

            @Override
            public void cancel() {
            }
        };
    }
}
