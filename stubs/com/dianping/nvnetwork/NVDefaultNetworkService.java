// Stand-in for the long-connection network SDK's default service, a network engine: keeps what the app
// configures (interceptors, mock switch); requests here go over OkHttp, so nothing is sent through it.
package com.dianping.nvnetwork;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NVDefaultNetworkService implements NVNetworkService {
    private final Context context;
    private final boolean mockEnabled;
    private final List<Interceptor> interceptors;
    private final List<RxInterceptor> rxInterceptors;

    NVDefaultNetworkService(Builder builder) {
        this.context = builder.context;
        this.mockEnabled = builder.mockEnabled;
        this.interceptors = Collections.unmodifiableList(new ArrayList<>(builder.interceptors));
        this.rxInterceptors = Collections.unmodifiableList(new ArrayList<>(builder.rxInterceptors));
    }

    public Context getContext() {
        return context;
    }

    public boolean isMockEnabled() {
        return mockEnabled;
    }

    public List<Interceptor> interceptors() {
        return interceptors;
    }

    public List<RxInterceptor> rxInterceptors() {
        return rxInterceptors;
    }

    public static class Builder {
        private final Context context;
        private boolean mockEnabled;
        private final List<Interceptor> interceptors = new ArrayList<>();
        private final List<RxInterceptor> rxInterceptors = new ArrayList<>();

        public Builder(Context context) {
            this.context = context;
        }

        public Builder enableMock(boolean enable) {
            this.mockEnabled = enable;
            return this;
        }

        public Builder addInterceptor(Interceptor interceptor) {
            if (interceptor != null) {
                interceptors.add(interceptor);
            }
            return this;
        }

        public Builder addRxInterceptor(RxInterceptor interceptor) {
            if (interceptor != null) {
                rxInterceptors.add(interceptor);
            }
            return this;
        }

        public NVDefaultNetworkService build() {
            return new NVDefaultNetworkService(this);
        }
    }
}
