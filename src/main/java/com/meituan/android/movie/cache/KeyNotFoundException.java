/*
 * IOException subtype that cache reads throw when no entry exists for a key. Callers can use it to
 * tell a miss apart from other I/O failures.
 */
package com.meituan.android.movie.cache;

import java.io.IOException;

public class KeyNotFoundException extends IOException {
    public KeyNotFoundException() {
        super();
    }

    public KeyNotFoundException(String message) {
        super(message);
    }

    public KeyNotFoundException(String message, Throwable cause) {
        super(message, cause);
    }

    public KeyNotFoundException(Throwable cause) {
        super(cause);
    }
}
