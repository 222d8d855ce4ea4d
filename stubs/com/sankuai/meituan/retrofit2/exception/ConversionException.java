// Stand-in for the network library's conversion failure: a response body that could not be converted.
package com.sankuai.meituan.retrofit2.exception;

public class ConversionException extends RuntimeException {

    public ConversionException(String message) {
        super(message);
    }

    public ConversionException(String message, Throwable cause) {
        super(message, cause);
    }
}
