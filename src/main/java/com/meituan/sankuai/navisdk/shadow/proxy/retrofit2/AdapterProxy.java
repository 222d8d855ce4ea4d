/*
 * Lets a ConverterProxy act as a Retrofit Converter by forwarding convert to it.
 * RetrofitProxy.Builder.addConverterFactory wraps each non-null converter from a FactoryProxy this
 * way.
 */
package com.meituan.sankuai.navisdk.shadow.proxy.retrofit2;

import androidx.annotation.Keep;

import com.sankuai.meituan.retrofit2.Converter;

import java.io.IOException;

/**
 * @see Converter
 */
@Keep
public class AdapterProxy<F, T> implements Converter<F, T> {

    private final ConverterProxy<F, T> converterProxy;

    public AdapterProxy(ConverterProxy<F, T> converterProxy) {
        this.converterProxy = converterProxy;
    }

    public T convert(F value) throws IOException {
        return converterProxy.convert(value);
    }
}
