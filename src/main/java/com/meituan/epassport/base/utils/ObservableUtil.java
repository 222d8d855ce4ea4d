package com.meituan.epassport.base.utils;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;

/**
 * Puts account-service calls on the shape the presenters expect: results arrive on the main thread.
 */
public class ObservableUtil {

    public static <T> Observable<T> wrapObservable(Observable<T> observable) {
        return observable.observeOn(AndroidSchedulers.mainThread());
    }
}
