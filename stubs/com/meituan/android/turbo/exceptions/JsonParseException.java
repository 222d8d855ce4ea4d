// Stand-in for the fast JSON library's parse failure (thrown by its converters).
package com.meituan.android.turbo.exceptions;

public class JsonParseException extends Exception {

    public JsonParseException(String message) {
        super(message);
    }

    public JsonParseException(Throwable cause) {
        super(cause);
    }
}
