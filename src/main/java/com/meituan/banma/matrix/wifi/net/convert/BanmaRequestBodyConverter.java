/*
 * Serializes a request value to UTF-8 JSON bytes with the given TypeAdapter and wraps them in a
 * RequestBody whose content type is application/json; charset=UTF-8.
 */
package com.meituan.banma.matrix.wifi.net.convert;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonWriter;
import com.sankuai.meituan.retrofit2.Converter;
import com.sankuai.meituan.retrofit2.RequestBody;
import com.sankuai.meituan.retrofit2.RequestBodyBuilder;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;

import okio.Buffer;

/**
 * Convert a value to RequestBody
 *
 * @param <T> the type to convert
 */
public class BanmaRequestBodyConverter<T> implements Converter<T, RequestBody> {
    private static final String CONTENT_TYPE = "application/json; charset=UTF-8";
    private static final Charset CHARSET = Charset.forName("UTF-8");

    private final Gson gson;
    private final TypeAdapter<T> adapter;

    BanmaRequestBodyConverter(Gson gson, TypeAdapter<T> adapter) {
        this.gson = gson;
        this.adapter = adapter;
    }

    /**
     * 方法中把请求参数实体转换成json
     * @param value the value of request body
     * @return 返回json请求体
     * @throws IOException
     */
    @Override
    public RequestBody convert(T value) throws IOException {
        Buffer buffer = new Buffer();
        OutputStreamWriter ow = new OutputStreamWriter(buffer.outputStream(), CHARSET);
        // newJsonWriter applies the Gson instance's settings, such as null serialization and HTML
        // escaping, to the output.
        JsonWriter jsonWriter = gson.newJsonWriter(ow);
        adapter.write(jsonWriter, value);
        // Closing the writer flushes the OutputStreamWriter's buffered characters into the Buffer.
        // Reading the bytes before this line could give a truncated or empty body.
        jsonWriter.close();
        return RequestBodyBuilder.build(buffer.readByteString().toByteArray(), CONTENT_TYPE);
    }

}
