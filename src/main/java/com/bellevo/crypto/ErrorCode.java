/*
 * Builds the IllegalArgumentException, with the caller's message, that a cipher throws.
 */
package com.bellevo.crypto;

/**
 * The ciphers' input errors.
 */
public final class ErrorCode {

    private ErrorCode() {
    }

    public static IllegalArgumentException newError(String message) {
        return new IllegalArgumentException(message);
    }
}
