package com.sankuai.saas.framework.exception;

/**
 * The class would be thrown when the route is illegal
 */
public class IllegalRouteException extends RuntimeException {
    /**
     * Unchecked and not final, so it can be subclassed for narrower route errors.
     */
    public IllegalRouteException() {
        super();
    }

    public IllegalRouteException(String detailMessage) {
        super(detailMessage);
    }

    public IllegalRouteException(String detailMessage,
                                 Throwable e) {
        super(detailMessage, e);
    }
}
