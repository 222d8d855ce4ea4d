/*
 * Logs each OkHttp exchange through NetLogcat. It records the request URL, encoded path, M-TraceId
 * header, scheme and a text form of any POST body, then the status, response text and start and
 * end times. Most request bodies are rendered by writing them into a separate buffer. Multipart
 * bodies instead have their retrofit2 request found by reflection and are summarised part by part.
 * The response body is read into a byte array once, logged, and reattached as a new ResponseBody
 * so callers can still read it. A body that exists but cannot be read ends the call with an
 * IOException.
 */
package com.meituan.banma.matrix.wifi.net.interceptor.okhttp;

import android.net.Uri;

import com.meituan.banma.base.common.log.LogUtils;
import com.meituan.banma.matrix.wifi.net.NetLogcat;
import com.meituan.banma.matrix.wifi.utils.ReflectUtils;
import com.sankuai.meituan.retrofit2.MultipartBody;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.Charset;
import java.util.List;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import okio.Buffer;

public class OkLogcatInterceptor implements okhttp3.Interceptor {

    // 由于可能 Request 的 body 只能被读取一次，需要两次读取的地方需要注意
    private String readRequestBody(Request request){
        String body = "";
        if ("POST".equalsIgnoreCase(request.method())) {
            try {
                RequestBody rb = request.body();
                // A contentLength of 0 skips logging, but -1 (unknown length) still goes on to be
                // written.
                if (rb == null || rb.contentLength() == 0) {
                    return body;
                }
                // The buffer receives either the multipart summary or the full body. Types such as
                // multipart/form-data take the summary path, so image, audio and video parts
                // appear only as type and length.
                Buffer buffer = new Buffer();
                // multipart 请求单独处理，只记录各部分的概要
                if ("multipart".equalsIgnoreCase(rb.contentType().type())) {
                    writeMultipartParams(rb, buffer);
                } else {
                    rb.writeTo(buffer);
                }
                // The buffer is read as UTF-8 and then percent-decoded, so a=hello%20world logs as
                // a=hello world. Any exception on the way leaves the empty string.
                body = Uri.decode(buffer.readUtf8());

            } catch (Exception ignore) {
            }
        }
        return body;
    }

    private String decodeResponseBody(byte[] bodyBytes, ResponseBody body ) {
        String bodyString = "";
        // Missing or empty bytes and a missing body both log as an empty string.
        if(bodyBytes == null || bodyBytes.length == 0){
            return bodyString;
        }
        if(body == null){
            return bodyString;
        }
        MediaType mediaType = body.contentType();
        Charset charset;
        if (mediaType != null) {
            // The charset named in the content type is used, with UTF-8 when none is named.
            charset = mediaType.charset(Charset.forName("UTF-8"));
        } else {
            charset = Charset.forName("UTF-8");
        }
        bodyString = new String(bodyBytes, charset);
        return bodyString;
    }


    /**
     * Returns null when there is no body or when reading fails. Reading consumes
     * the body, so the response is rebuilt from these bytes in intercept.
     */
    private byte[] readResponseBytes(Response response){
        ResponseBody originResponseBody = response.body();
        if(originResponseBody == null){
            return null;
        }
        byte[] bytes = null;
        try {
            // bytes() loads the whole body into memory and closes it. A failure here gives null,
            // which intercept turns into an IOException.
            bytes = originResponseBody.bytes();
        } catch (Exception e) {
            bytes = null;
        }
        return bytes;
    }


    private void writeMultipartParams(RequestBody multipartRequestBody, Buffer sink) throws IOException {

        // ReflectUtils reads the field named by this path from the body object. A null result ends
        // the summary, having written nothing beyond what logFields logs.
        com.sankuai.meituan.retrofit2.Request sankuaiRequest =
                (com.sankuai.meituan.retrofit2.Request) ReflectUtils.getFieldValueOf(multipartRequestBody, "com.sankuai.meituan.retrofit2.callfactory.okhttp3.OkHttp3CallFactory$Ok3HttpCall$1.val$request");

        logFields(multipartRequestBody.getClass(), multipartRequestBody);

        if (sankuaiRequest == null) {
            return;
        }
        
        // Only a retrofit2 MultipartBody has parts to summarise. Any other body type writes
        // nothing into the buffer.
        if (!(sankuaiRequest.body() instanceof MultipartBody)) {
            return;
        }

        MultipartBody sankuaiMultipartBody = (MultipartBody)sankuaiRequest.body();
        
        // parts is read by reflection from the multipart body, and each part's body is read the
        // same way from its body field.
        List<MultipartBody.Part> parts = (List<MultipartBody.Part>) ReflectUtils.getFieldValueOf(sankuaiMultipartBody, "parts");

        // A heading is written once, then a separator line before each part, so two parts give two
        // separator lines.
        sink.writeUtf8("\nmultipart params\n");
        for (int j = 0, partSize = parts.size(); j < partSize; j++) {

            sink.writeUtf8("\n~~~~~~~~~~~~~~~~~~~~~\n");

            MultipartBody.Part part = parts.get(j);
            com.sankuai.meituan.retrofit2.RequestBody partRequestBody =
                    (com.sankuai.meituan.retrofit2.RequestBody) ReflectUtils.getFieldValueOf(part, "body");
            com.sankuai.meituan.retrofit2.MediaType mediaType =
                    com.sankuai.meituan.retrofit2.MediaType.parse(partRequestBody.contentType());

            long partLength = partRequestBody.contentLength();
            // The switch uses only the top-level media type. Any other part, such as text/plain,
            // is written in full through the buffer's output stream.
            switch (mediaType.type()) {
                case "image":
                    sink.writeUtf8("image, length " + partLength);
                    break;
                case "audio":
                    sink.writeUtf8("audio, length " + partLength);
                    break;
                case "video":
                    sink.writeUtf8("video, length " + partLength);
                    break;
                default:
                    partRequestBody.writeTo(sink.outputStream());
            }

        }

    }

    /**
     * Writes every declared field of the class to the error log under tag GTL, first its name and
     * then its value. A field that cannot be read prints a stack trace instead.
     */
    private void logFields(Class<?> c, Object obj) {
        Field[] fields = c.getDeclaredFields();

        for (int i = 0; i < fields.length; i ++) {
            Field f = fields[i];
            LogUtils.logError("GTL", f.getName());

            try {
                LogUtils.logError("GTL", f.get(obj));
            } catch (IllegalArgumentException | IllegalAccessException e) {
                e.printStackTrace();
            }

        }

    }


    @Override
    public Response intercept(Chain chain) throws IOException {
        long requestStartTime = System.currentTimeMillis();

        Request originalRequest = chain.request();
        String traceId = originalRequest.header("M-TraceId");
        String prefix = originalRequest.url().scheme();
        String encodedUrl = originalRequest.url().toString();
        String encodedPath = originalRequest.url().encodedPath();

        NetLogcat.logRequest(encodedUrl, encodedPath, traceId, prefix, readRequestBody(originalRequest));

        Response response = chain.proceed(originalRequest);
        long responseEndTime = System.currentTimeMillis();

        int code = response.code();
        byte[] bodyBytes = readResponseBytes(response);
        // readResponseBytes returns null both for a missing body and for a failed read. Only a
        // failed read, where a body exists, ends the call here.
        if (bodyBytes == null && response.body() != null) {
            throw new IOException("failed to read response body");
        }

        String bodyString = decodeResponseBody(bodyBytes, response.body());
        NetLogcat.logResponse(code, traceId, prefix, encodedUrl, encodedPath,
                bodyString, requestStartTime, responseEndTime);
        // The response is rebuilt because reading consumed the original body. The original content
        // type is kept.
        Response newResponse = response.newBuilder()
                .body(ResponseBody.create(response.body().contentType(),
                bodyBytes))
                .build();

        return newResponse;
    }

}
