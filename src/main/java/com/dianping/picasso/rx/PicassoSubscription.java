/*
 * Wraps an RxJava Subscription so code outside this package can check and cancel it; instances
 * come only from the package-level factory, and both public methods forward directly to the
 * wrapped subscription.
 */
package com.dianping.picasso.rx;

import rx.Subscription;

public class PicassoSubscription {
    Subscription subscription;

    private PicassoSubscription(Subscription subscription) {
        this.subscription = subscription;
    }

    static PicassoSubscription createSubscription(Subscription subscription) {
        return new PicassoSubscription(subscription);
    }

    public boolean isUnsubscribed() {
        return subscription.isUnsubscribed();
    }

    public void unsubscribe() {
        subscription.unsubscribe();
    }
}
