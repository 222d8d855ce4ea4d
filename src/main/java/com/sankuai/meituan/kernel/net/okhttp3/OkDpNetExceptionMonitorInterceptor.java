package com.sankuai.meituan.kernel.net.okhttp3;

import com.sankuai.meituan.kernel.net.utils.LogUtil;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * The outermost watch on a call: a failure that a layer below throws as anything but an
 * IOException (a runtime error, or running out of memory on a body) is logged and reaches the
 * caller as the call's IOException, so that the call fails as a network failure.
 */
public class OkDpNetExceptionMonitorInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        try {
            return chain.proceed(chain.request());
        } catch (IOException e) {
            LogUtil.log("request failed: " + chain.request().url() + " " + e);
            throw e;
        } catch (RuntimeException | OutOfMemoryError e) {
            LogUtil.log("request failed: " + chain.request().url() + " " + e);
            throw new IOException("request failed: " + e, e);
        }
    }
}
