package com.meituan.sankuai.navisdk.shadow.proxy.retrofit2;

import androidx.annotation.Keep;

import java.io.IOException;

/**
 * Convert objects to and from their representation in HTTP. Instances are created by the application
 * related {@code Converter.Factory} which is {@linkplain Retrofit.Builder#addConverterFactory(Factory)
 * installed} into Retrofit.
 *
 * @see Converter
 */
@Keep
public interface ConverterProxy<F, T> {
    /**
     * Convert a value from one type to another.
     *
     * @throws IOException if unable to convert the value.
     */
    T convert(F value) throws IOException;
}
