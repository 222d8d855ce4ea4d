/*
 * Unchecked exception whose constructors either hand the message and cause straight to
 * RuntimeException or first expand the message as a String.format pattern with the trailing
 * arguments.
 */
package com.sankuai.saas.framework.exception;

/**
 * The class would be thrown when the bundle config is illegal
 */
public final class IllegalBundleConfigException extends RuntimeException {
    public IllegalBundleConfigException() {
        super();
    }

    public IllegalBundleConfigException(String detailMessage) {
        super(detailMessage);
    }

    /**
     * The message is a format pattern, so a literal percent sign in it must be written as %%.
     */
    public IllegalBundleConfigException(String detailMessage, Object... args) {
        super(String.format(detailMessage, args));
    }

    /**
     * A call with only a message and a Throwable resolves here, not to the varargs constructor,
     * because Java prefers non-varargs overloads.
     */
    public IllegalBundleConfigException(String detailMessage, Throwable e) {
        super(detailMessage, e);
    }

    public IllegalBundleConfigException(String detailMessage, Throwable e, Object... args) {
        super(String.format(detailMessage, args), e);
    }
}
