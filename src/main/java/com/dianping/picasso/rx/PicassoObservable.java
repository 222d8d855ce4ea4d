package com.dianping.picasso.rx;

import rx.Observable;
import rx.Subscriber;

/**
 * Wraps an rx Observable; a subscription to it comes back as a PicassoSubscription.
 */
public class PicassoObservable<T> {
    private final Observable<T> observable;

    private PicassoObservable(Observable<T> observable) {
        this.observable = observable;
    }

    public static <T> PicassoObservable<T> createObservable(Observable<T> observable) {
        return new PicassoObservable<>(observable);
    }

    public PicassoSubscription subscribe(Subscriber<? super T> subscriber) {
        return PicassoSubscription.createSubscription(observable.subscribe(subscriber));
    }
}
