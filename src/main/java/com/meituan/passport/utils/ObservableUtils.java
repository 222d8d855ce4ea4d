/*
 * RxJava 1 helpers for passport code. They cover four jobs: pairing a plugin hook's stream with
 * the UUID stream and flattening the observable built for each pair, and letting a source item
 * through only when another stream has emitted since the last one passed. They also wrap a
 * synchronous call as a one-shot observable and build subscribers that handle only onNext. Errors
 * reaching those subscribers go to the shared no-op error action.
 */
package com.meituan.passport.utils;

import androidx.annotation.RestrictTo;
import androidx.core.util.Pair;

import com.meituan.passport.plugins.PassportPlugins;
import com.meituan.passport.plugins.PassportUUIDUtils;

import rx.Observable;
import rx.functions.Action1;
import rx.functions.Actions;
import rx.functions.Func0;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.internal.util.ActionSubscriber;

@RestrictTo(RestrictTo.Scope.LIBRARY_GROUP)
public final class ObservableUtils {

    /**
     * Shared by every subscriber from newActionSubscriber, so their errors are dropped without any
     * logging.
     */
    private static Action1<Throwable> errorAction = new Action1<Throwable>() {
        @Override
        public void call(Throwable throwable) {
            // errors are ignored
        }
    };

    /**
     * Nothing is emitted until both the hook stream and the UUID stream have emitted once. Each
     * later emission from either side builds a new inner observable, and flatMap keeps all earlier
     * inner observables subscribed rather than switching to the newest.
     */
    public static <R> Observable<R> combineLatestWithUuid(Func2<String, String, Observable<R>> func2) {
        return Observable.combineLatest(PassportPlugins.getInstance().getObservableHook().observe(), getUuidObservable(), func2)
                .flatMap((Func1<Observable<R>, Observable<R>>) observable -> observable);
    }

    private static Observable<String> getUuidObservable() {
        PassportUUIDUtils passportUUIDUtils = PassportUUIDUtils.getInstance();
        if (passportUUIDUtils != null) {
            return passportUUIDUtils.observeUuid();
        }
        return null;
    }

    /**
     * Counts withLatest emissions: startWith gives 0, then scan gives 1, 2, and so on. Each source
     * item is paired with the current count, and an item passes only when its count differs from
     * the one before it. Example: source x1 is paired with 0 and passes. x2 is also paired with 0
     * and is dropped. withLatest emits, so the count becomes 1. x3 is paired with 1 and passes.
     * The first source item always passes, and after that at most one item passes per withLatest
     * emission.
     */
    public static <T, R> Observable<T> distinctCountWithLatest(Observable<T> source, Observable<R> withLatest) {
        return source.withLatestFrom(withLatest.map(r -> 1)
                        .scan((s1, s2) -> s1 + 1)
                        .startWith(0),
                (t, r) -> new Pair<>(t, r))
                .distinctUntilChanged(pair -> pair.second)
                .map(pair -> pair.first);
    }

    /**
     * The callable runs on each subscription, but only if the subscriber is still subscribed at
     * that moment. A throw from the callable is delivered through onError instead of escaping
     * create.
     */
    public static <T> Observable<T> fromCallable(Func0<T> callable) {
        return Observable.create(subscriber -> {
            if (!subscriber.isUnsubscribed()) {
                try {
                    subscriber.onNext(callable.call());
                    subscriber.onCompleted();
                } catch (Throwable t) {
                    subscriber.onError(t);
                }
            }
        });
    }

    /**
     * Completion runs an empty action and errors go to errorAction, so failures never reach the
     * caller.
     */
    public static <T> ActionSubscriber<T> newActionSubscriber(Action1<T> onNext) {
        return new ActionSubscriber<T>(onNext, errorAction, Actions.empty());
    }
}
