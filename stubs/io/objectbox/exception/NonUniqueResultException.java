// Stand-in for ObjectBox (io.objectbox): raised by Query.findUnique when more than one object matches.
package io.objectbox.exception;

public class NonUniqueResultException extends DbException {

    public NonUniqueResultException(String message) {
        super(message);
    }
}
