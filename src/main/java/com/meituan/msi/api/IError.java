package com.meituan.msi.api;

/**
 * The typed error a failed API call reports beside its message: a type (which side failed) and a
 * code within that type.
 */
public interface IError {
    int getErrorType();

    int getErrorCode();
}
