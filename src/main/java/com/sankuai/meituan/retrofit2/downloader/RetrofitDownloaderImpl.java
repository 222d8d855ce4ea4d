/*
 * Runs download requests through one Retrofit instance and keeps each call in a concurrent map
 * keyed by request id, so cancel() on another thread can find and abort the call execute() is
 * blocking in.
 */
package com.sankuai.meituan.retrofit2.downloader;

import com.sankuai.meituan.retrofit2.Call;
import com.sankuai.meituan.retrofit2.Response;
import com.sankuai.meituan.retrofit2.ResponseBody;
import com.sankuai.meituan.retrofit2.Retrofit;
import com.sankuai.meituan.retrofit2.raw.RawCall;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

class RetrofitDownloaderImpl implements IRetrofitDownloader {
    private final Map<Integer, Call<ResponseBody>> calls;
    private final Retrofit retrofit;

    public RetrofitDownloaderImpl(RawCall.Factory callFactory) {
        retrofit = new Retrofit.Builder()
                .baseUrl("http://localhost/")
                .callFactory(callFactory)
                .from(Utils.DOWNLOADER_TAG)
                .build();
        calls = new ConcurrentHashMap<>();
    }

    @Override
    public void cancel(final int requestId) {
        // The entry is removed only when the call had already been executed; a call cancelled
        // before execution stays mapped.
        if (calls.containsKey(requestId)) {
            Call<ResponseBody> call = calls.get(requestId);
            if (call != null && !call.isCanceled()) {
                call.cancel();
                if (call.isExecuted()) {
                    calls.remove(requestId);
                }
            }
        }
    }

    @Override
    public Response<ResponseBody> execute(final int requestId,
                                          final com.sankuai.meituan.retrofit2.Request request) throws IOException {
        // An existing entry is reused, not replaced, so after such an early cancel, execute() for
        // that id runs the same cancelled call.
        Call<ResponseBody> call = calls.get(requestId);
        if (null == call) {
            call = retrofit.newCall(request);
            calls.put(requestId, call);
        }
        return call.execute();
    }

    @Override
    public boolean remove(final int requestId) {
        // Returns whether an entry existed for the id.
        if (calls.containsKey(requestId)) {
            calls.remove(requestId);
            return true;
        }

        return false;
    }
}
