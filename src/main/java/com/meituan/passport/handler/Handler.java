package com.meituan.passport.handler;

/**
 * One link of a chain of error handlers; HandlerBuilder joins them in the order added.
 */
public abstract class Handler {

    protected Handler next;

    public Handler getNext() {
        return next;
    }

    public static class HandlerBuilder {
        private Handler first;
        private Handler last;

        public static HandlerBuilder create() {
            return new HandlerBuilder();
        }

        public HandlerBuilder add(Handler handler) {
            if (first == null) {
                first = handler;
            } else {
                last.next = handler;
            }
            last = handler;
            return this;
        }

        /** The first handler of the chain. */
        public Handler build() {
            return first;
        }
    }
}
