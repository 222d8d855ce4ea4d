package com.sankuai.saas.framework.exception;

/**
 * The class would be thrown when the index out of range
 */
public class IndexOutOfRangeException extends RuntimeException {
    /**
     * Unchecked, and not a subclass of IndexOutOfBoundsException, so catching that one does not
     * catch this.
     */
    public IndexOutOfRangeException() {
        super();
    }

    public IndexOutOfRangeException(String detailMessage) {
        super(detailMessage);
    }

    public IndexOutOfRangeException(String detailMessage, Throwable e) {
        super(detailMessage, e);
    }
}
