/*
 * Labels each request with its host and path through catCommand, then rewrites the status code of
 * the returned response from its JSON body. If the body has an integer code field, that code
 * replaces the HTTP status. A 2xx response with no body becomes -5. A 2xx response whose body is
 * not a JSON object with a usable integer code becomes -7. Other statuses keep their HTTP value
 * unless the body supplies a code.
 */
package com.meituan.banma.matrix.wifi.net.interceptor.nvnetwork;

import android.text.TextUtils;

import com.dianping.nvnetwork.Interceptor;
import com.dianping.nvnetwork.Request;
import com.dianping.nvnetwork.Response;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.meituan.banma.matrix.wifi.utils.IotJson;
import com.meituan.banma.matrix.wifi.utils.UrlUtils;

import java.nio.charset.Charset;

import okhttp3.MediaType;

public class NvMonitorInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) {

        Request originRequest = chain.request();
        String originUrl = originRequest.url();

        Request newRequest = originRequest.newBuilder().catCommand(UrlUtils.getHostAndPath(originUrl)).build();
        Response response = chain.proceed(newRequest);

        int code = response.statusCode();
        byte[] bodyBytes = response.result();


        // This is evaluated from the HTTP status before the body can overwrite code. For example,
        // 204 / 100 is 2, so it counts as OK.
        boolean isHttpCodeOk = (code / 100) == 2;
        boolean isResponseBodyOk = true;


        if (bodyBytes != null && bodyBytes.length != 0) {
            MediaType mediaType = null;
            String contentType = (String) response.headers().get("Content-Type");
            if (!TextUtils.isEmpty(contentType)) {
                mediaType = MediaType.parse(contentType);
            }
            // The charset comes from Content-Type and defaults to UTF-8 when the header is absent
            // or names no charset.
            Charset charset = Charset.forName("UTF-8");
            if (mediaType != null) {
                charset = mediaType.charset(charset);
            }
            String body = new String(bodyBytes, charset);

            // 对返回的 json 进行解析，如果 http code 正常但 json 中不包含 code 字段，就把 code 转换成 -7
            JsonElement je = IotJson.parse(body);
            if (je != null && je.isJsonObject()) {
                JsonObject jo = je.getAsJsonObject();
                JsonElement codeElement = jo.get("code");
                if (codeElement != null && codeElement.isJsonPrimitive()) {
                    try {
                        // getAsInt also fails on a non-numeric primitive such as "abc", which
                        // lands in the NumberFormatException branch.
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

            // A bad body only overrides 2xx statuses. For example, a 500 with an HTML body stays
            // 500.
            if(!isResponseBodyOk && isHttpCodeOk){
                code = -7;
            }
        } else {
            //返回 body 为空的情况
            if (isHttpCodeOk) {
                // A 2xx response with no body bytes becomes -5, while other statuses keep their
                // value.
                code = -5;
            }
        }

        // The response is rebuilt with the derived code in place of the received status.
        return response.newBuilder().statusCode(code).build();
    }

}
