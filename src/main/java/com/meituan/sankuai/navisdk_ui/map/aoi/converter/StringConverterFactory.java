/*
 * Supplies a Retrofit converter factory that answers every response-body request with a new
 * StringResponseBodyConverter, whatever the target type or annotations. Instances come only from
 * create(), because the constructor is private.
 */
package com.meituan.sankuai.navisdk_ui.map.aoi.converter;

import com.meituan.sankuai.navisdk.shadow.proxy.retrofit2.ConverterProxy;
import com.meituan.sankuai.navisdk.shadow.proxy.retrofit2.FactoryProxy;
import com.sankuai.meituan.retrofit2.ResponseBody;
import com.sankuai.meituan.retrofit2.Retrofit;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

public class StringConverterFactory extends FactoryProxy {
    private StringConverterFactory(){}
    public static StringConverterFactory create() {
        return new StringConverterFactory();
    }
    @Override
    public ConverterProxy<ResponseBody, ?> responseBodyConverter (Type type, Annotation[] annotations, Retrofit retrofit) {
        return new StringResponseBodyConverter();
    }

}
