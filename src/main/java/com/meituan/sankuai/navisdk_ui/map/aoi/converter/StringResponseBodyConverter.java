/*
 * Reads a response body into one string.
 */
package com.meituan.sankuai.navisdk_ui.map.aoi.converter;

import com.meituan.sankuai.navisdk.shadow.proxy.retrofit2.ConverterProxy;
import com.sankuai.meituan.retrofit2.ResponseBody;

import java.io.IOException;

/**
 * 把响应体原样读成字符串，读完后关闭响应体。
 */
public class StringResponseBodyConverter implements ConverterProxy<ResponseBody, String> {
    @Override
    public String convert(ResponseBody value) throws IOException {
        // The finally closes the body whether reading returns or throws, so it is released either
        // way.
        try {
            return value.string();
        } finally {
            value.close();
        }
    }
}
