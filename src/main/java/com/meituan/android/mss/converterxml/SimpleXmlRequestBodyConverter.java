/*
 * Serializes a request object into an in-memory UTF-8 XML body for Retrofit. convert writes
 * through a writer into an okio Buffer and flushes it so the buffer holds every byte. It then
 * copies the buffer into a byte array and builds the body with the class's fixed content type.
 */
package com.meituan.android.mss.converterxml;

import com.sankuai.meituan.retrofit2.Converter;
import com.sankuai.meituan.retrofit2.RequestBody;
import com.sankuai.meituan.retrofit2.RequestBodyBuilder;

import java.io.IOException;
import java.io.OutputStreamWriter;

import okio.Buffer;
import okio.ByteString;

import org.simpleframework.xml.Serializer;

public class SimpleXmlRequestBodyConverter<T> implements Converter<T, RequestBody> {
    private static final String CONTENT_TYPE = "application/json; charset=UTF-8";
    private static final String CHARSET = "UTF-8";
    private final Serializer serializer;

    SimpleXmlRequestBodyConverter(Serializer serializer) {
        this.serializer = serializer;
    }

    @Override
    public RequestBody convert(T t) throws IOException {
        Buffer buffer = new Buffer();
        OutputStreamWriter writer = new OutputStreamWriter(buffer.outputStream(), CHARSET);
        try {
            serializer.write(t, writer);
            // Without the flush, characters still held in the writer would be missing from the
            // buffer read below.
            writer.flush();
        } catch (RuntimeException e) {
            // Runtime and IO exceptions pass through unchanged; any other checked exception from
            // Serializer.write is wrapped in a RuntimeException.
            throw e;
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        } finally {
            // Closing happens on success and on failure alike; a close failure is only printed, so
            // it never replaces the exception being thrown.
            try {
                writer.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        ByteString content = buffer.readByteString();
        return RequestBodyBuilder.build(content.toByteArray(), CONTENT_TYPE);
    }
}
