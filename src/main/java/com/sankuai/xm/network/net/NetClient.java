/*
 * Base for network clients: it holds the ordered interceptor list and the default connect and read
 * timeouts that calls fall back to, while subclasses provide init, newCall and shutdown. HttpCall
 * wraps each interceptor, in list order, ahead of ServerInterceptor. It also copies these timeouts
 * into any request whose own value is zero or less.
 */
package com.sankuai.xm.network.net;

import android.content.Context;

import com.sankuai.xm.network.net.config.Config;

import java.util.ArrayList;
import java.util.List;

public abstract class NetClient {

    /**
     * Order matters: the first interceptor added sees the request first and the response last.
     */
    private List<NetInterceptor> interceptors = new ArrayList<>();

    public long connectTimeout = 10 * 1000;
    public long readTimeout = 10 * 1000;

    public void addInterceptor(NetInterceptor interceptor) {
        // Duplicates by equals are skipped, so an interceptor added twice is kept once and runs
        // once per call.
        if (!interceptors.contains(interceptor)) {
            interceptors.add(interceptor);
        }
    }

    public void removeInterceptor(NetInterceptor interceptor) {
        if (interceptor == null) {
            return;
        }
        if (interceptors == null || interceptors.isEmpty()) {
            return;
        }
        interceptors.remove(interceptor);
    }


    public interface NetCallback {


        public NetResponse onResponse(NetResponse response);

        public NetRequest onError(NetRequest request, Throwable throwable);

    }

    /**
     * What interceptRequest returns is passed down the chain, and what interceptResponse returns
     * replaces the response passed back up.
     */
    public interface NetInterceptor {

        public NetRequest interceptRequest(NetRequest request);

        public NetResponse interceptResponse(NetRequest request, NetResponse response);
    }

    public abstract void shutdown();

    public long getReadTimeout() {
        return readTimeout;
    }

    /**
     * Returns the field itself, so adding or removing through this list changes what later calls
     * run.
     */
    public List<NetInterceptor> getInterceptors() {
        return interceptors;
    }

    public long getConnectTimeout() {
        return connectTimeout;
    }

    public abstract void init(Context context, Config config);

    /** Whether the client sends over a long connection (a Shark tunnel) rather than per-request HTTP. */
    public boolean isLongConnection() {
        return false;
    }

    /** The app went to or came from the background. */
    public void setBackgroundMode(boolean isBackground) {
    }

    public boolean isPersistent() {
        return false;
    }

    public abstract NetCall newCall(NetRequest request);

    public void setVerbose(boolean verbose) {

    }

    public void setReadTimeout(long readTimeout) {
        this.readTimeout = readTimeout;
    }


    public void setConnectTimeout(long connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

}
