/*
 * Reads the full OkHttp response body, decodes it with its declared charset or UTF-8, and parses
 * it as JSON, letting a numeric code field override the HTTP status. A response with a non-2xx
 * HTTP status is thrown as HttpException, which carries the derived code. Otherwise the response
 * is returned with a new body built from the bytes already read, because reading consumed the
 * original.
 */
package com.meituan.banma.matrix.wifi.net.interceptor.okhttp;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.meituan.banma.matrix.wifi.net.exception.HttpException;
import com.meituan.banma.matrix.wifi.utils.IotJson;

import java.io.IOException;
import java.nio.charset.Charset;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

// 业务码拦截，把 response body 中的 code 字段作为状态码
public class OkBizMonitorInterceptor implements okhttp3.Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {

        Request originRequest = chain.request();
        long requestStartTime = System.currentTimeMillis();
        int bodyLength = originRequest.body() != null ? (int) originRequest.body().contentLength() : 0;
        String url = originRequest.url().toString();
        Response response = chain.proceed(originRequest);
        long requestEndTime = System.currentTimeMillis();

        int code = response.code();
        boolean isHttpCodeOk = (code / 100) == 2;
        boolean isResponseBodyOk = true;

        ResponseBody body = response.body();
        byte[] bodyBytes = null;
        if (body != null) {
            // bytes() reads the whole body and closes it, which is why a new ResponseBody is built
            // from bodyBytes at the end.
            bodyBytes = body.bytes();
        } else {
            // http code 为 2xx 且 response body 为空时，code 改为 -5
            if (isHttpCodeOk) {
                code = -5;
            }
        }

        String bodyString = null;
        if (bodyBytes != null) {
            MediaType mediaType = body.contentType();
            Charset charset;
            if (mediaType != null) {
                charset = mediaType.charset(Charset.forName("UTF-8"));
            } else {
                charset = Charset.forName("UTF-8");
            }
            bodyString = new String(bodyBytes, charset);
        }

        // When there was no body, bodyString is null here. The -5 checks below keep that case at
        // -5 instead of -7.
        JsonElement je = IotJson.parse(bodyString);
        JsonObject jo = null;
        if (je != null && je.isJsonObject()) {
            jo = je.getAsJsonObject();
        } else {
            // http code 为 2xx 且 response body 不是 json 时，code 改为 -7
            if (isHttpCodeOk && -5 != code) {
                code = -7;
            }
        }

        // A valid integer code replaces the status. HTTP 200 with {"code":1001} yields 1001, while
        // a 2xx body of {"code":"x"} or one with no code field yields -7.
        if (jo != null && jo.has("code")) {
            JsonElement codeElement = jo.get("code");
            if (codeElement.isJsonPrimitive()) {
                try {
                    code = codeElement.getAsInt();
                } catch (NumberFormatException e) {
                    isResponseBodyOk = false;
                }
            } else {
                isResponseBodyOk = false;
            }
        } else {
            isResponseBodyOk = false;
        }
        // The -5 guard keeps an empty-body 2xx at -5, even though the JSON checks above also fail
        // for it.
        if (!isResponseBodyOk && isHttpCodeOk && -5 != code) {
            code = -7;
        }

        long responseBodyLength = bodyBytes != null ? bodyBytes.length : 0;
        // The exception carries the derived code. A 500 whose body is {"code":42} throws with 42,
        // while a 500 with a plain-text body keeps 500.
        if (!isHttpCodeOk) {
            throw new HttpException("Http status code " + code, code);
        }

        // No body was read, so nothing was consumed and the received response can be returned.
        if (bodyBytes == null) {
            return response;
        }
        // The response is rebuilt from the captured bytes because bytes() consumed the original
        // body. The original content type is kept.
        Response newResponse = response.newBuilder()
                .body(ResponseBody.create(response.body().contentType(), bodyBytes)).build();

        return newResponse;
    }

}
