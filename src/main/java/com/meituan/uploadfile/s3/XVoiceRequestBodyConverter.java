/*
 * Turns any value into a UTF-8 JSON request body: the Gson type adapter writes into an okio
 * Buffer, and the buffered bytes become the body under the JSON media type.
 */
package com.meituan.uploadfile.s3;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonWriter;
import com.meituan.sankuai.navisdk.shadow.proxy.retrofit2.ConverterProxy;
import com.meituan.sankuai.navisdk.shadow.proxy.retrofit2.RequestBodyBuilderProxy;
import com.sankuai.meituan.retrofit2.RequestBody;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

import okio.Buffer;

public class XVoiceRequestBodyConverter<T> implements ConverterProxy<T, RequestBody> {

    private static final String JSON_MEDIA_TYPE = "application/json; charset=UTF-8";
    private static final Charset UTF8_CHARSET = StandardCharsets.UTF_8;

    private final Gson gson;
    private final TypeAdapter<T> adapter;

    XVoiceRequestBodyConverter(Gson gson, TypeAdapter<T> adapter) {
        this.gson = gson;
        this.adapter = adapter;
    }

    @Override
    public RequestBody convert(T value) throws IOException {
        Buffer buffer = new Buffer();
        OutputStreamWriter writer = new OutputStreamWriter(buffer.outputStream(), UTF8_CHARSET);
        JsonWriter jsonWriter = gson.newJsonWriter(writer);
        adapter.write(jsonWriter, value);
        // Closing the JsonWriter also flushes and closes the OutputStreamWriter; without this, the
        // encoder could still hold characters and the body would be cut short.
        jsonWriter.close();
        return RequestBodyBuilderProxy.build(buffer, JSON_MEDIA_TYPE);
    }
}
