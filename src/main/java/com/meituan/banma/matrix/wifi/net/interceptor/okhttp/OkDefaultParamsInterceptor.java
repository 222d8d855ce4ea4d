package com.meituan.banma.matrix.wifi.net.interceptor.okhttp;

import androidx.annotation.NonNull;

import com.meituan.banma.matrix.wifi.utils.UrlUtils;

import java.io.IOException;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Interceptor;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Adds a fixed set of parameters to each request. GET and HEAD requests get them in the query string. Form
 * and multipart bodies get them merged in. Other bodies are left as they are.
 */
public class OkDefaultParamsInterceptor implements okhttp3.Interceptor {

    private Map<String, String> map;

    public OkDefaultParamsInterceptor(@NonNull Map<String,String> map){
        this.map = map;
    }

    private Request addQueryParams(Request oldRequest){

        String newUrl = UrlUtils.appendQueryParameters(oldRequest.url().toString(), map);
        return oldRequest.newBuilder().url(newUrl).build();
    }


    private Request addBodyParams(Request oldRequest) {
        RequestBody requestBody = oldRequest.body();

        // A missing body, such as on DELETE, is treated the same as a form body.
        if (requestBody == null || requestBody instanceof FormBody) {
            // 对于 form 表单的情形，把 param 和 原始 body 都处理掉
            // body 可能为 null，比如是 DELETE 请求
            FormBody.Builder newFormBodyBuilder = new FormBody.Builder();
            for (Map.Entry<String, String> e : map.entrySet()) {
                // addEncoded takes map values as already percent-encoded. The old fields below go
                // through add(), which encodes them.
                newFormBodyBuilder.addEncoded(e.getKey(), e.getValue());
            }

            // Map entries come first and old fields follow. A duplicated name is sent twice rather
            // than replaced.
            if (requestBody instanceof FormBody) {
                FormBody oldFormBody = (FormBody) requestBody;
                for (int i = 0; i < oldFormBody.size(); i++) {
                    newFormBodyBuilder.add(oldFormBody.name(i), oldFormBody.value(i));
                }
            }
            // The body is attached under the request's original method.
            return oldRequest.newBuilder().method(oldRequest.method(), newFormBodyBuilder.build()).build();

        } else if (requestBody instanceof MultipartBody) {
            // 对于 multipart 的情形，把 param 和 原始 body 都处理掉
            MultipartBody.Builder formBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM);

            for (Map.Entry<String, String> e : map.entrySet()) {
                formBuilder.addFormDataPart(e.getKey(), e.getValue());
            }

            // 避免把原始 body 的请求类型和参数覆盖掉
            MultipartBody multipartBody = (MultipartBody) requestBody;
            // A multipart body with no parts gets only the map entries.
            if (multipartBody.parts() == null || multipartBody.parts().size() == 0) {
                // ignore
            } else {
                for (int i = 0; i < multipartBody.parts().size(); i++) {
                    MultipartBody.Part part = multipartBody.part(i);
                    formBuilder.addPart(part);
                }
            }
            return oldRequest.newBuilder().method(oldRequest.method(), formBuilder.build()).build();

        }
        // 其他类型的 body 不做处理
        return oldRequest;
    }

    @Override
    public Response intercept(Chain chain) throws IOException {

        Request originalRequest = chain.request();

        if (map == null || map.isEmpty()) {
            return chain.proceed(originalRequest);
        } else if ("GET".equalsIgnoreCase(originalRequest.method())
                || "HEAD".equalsIgnoreCase(originalRequest.method())) { // GET 请求把 map 以参数的形势放进 param 中
            return chain.proceed(addQueryParams(originalRequest));
        } else {  // 非 GET 请求把 map 放入 body 中
            return chain.proceed(addBodyParams(originalRequest));
        }
    }

}
