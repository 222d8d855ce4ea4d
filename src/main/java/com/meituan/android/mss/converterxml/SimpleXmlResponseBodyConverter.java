/*
 * Parses an XML response body into an instance of one fixed class with a Simple XML Serializer,
 * using the strict flag given by its factory. It closes the body's source whether parsing succeeds
 * or fails.
 */
package com.meituan.android.mss.converterxml;

import com.sankuai.meituan.retrofit2.Converter;
import com.sankuai.meituan.retrofit2.ResponseBody;

import java.io.IOException;

import org.simpleframework.xml.Serializer;

public final class SimpleXmlResponseBodyConverter<T> implements Converter<ResponseBody, T> {
    private final Class<T> type;
    private final Serializer serializer;
    private final boolean strict;

    public SimpleXmlResponseBodyConverter(Class<T> type, Serializer serializer, boolean strict) {
        this.type = type;
        this.serializer = serializer;
        this.strict = strict;
    }

    @Override
    public T convert(ResponseBody body) throws IOException {
        try {
            T result = serializer.read(type, body.source(), strict);
            // A null result becomes an IllegalStateException naming the target class, so callers
            // never receive null.
            if (result == null) {
                throw new IllegalStateException("Could not deserialize body as " + type);
            }
            return result;
        } catch (RuntimeException e) {
            throw e;
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        } finally {
            try {
                body.source().close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
