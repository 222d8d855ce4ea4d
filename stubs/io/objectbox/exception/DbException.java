// Stand-in for ObjectBox (io.objectbox): the base error a store raises (store open twice, file unreadable, bad model...).
package io.objectbox.exception;

public class DbException extends RuntimeException {

    public DbException(String message) {
        super(message);
    }

    public DbException(String message, Throwable cause) {
        super(message, cause);
    }
}
