/*
 * Lets code open a data source on demand, as an InputStream.
 */
package com.meituan.dio;

import java.io.IOException;
import java.io.InputStream;

/**
 * 描述文件句柄
 */
public interface InputStreamGetter {

    InputStream openStream() throws IOException;

}
