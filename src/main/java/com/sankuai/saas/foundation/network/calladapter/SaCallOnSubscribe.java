/*
 * Adapts a retrofit Call to an RxJava 1 source that emits one Response and completes, or emits the
 * failure. Each subscriber gets its own clone, driven by a CallArbiter. The arbiter is the
 * subscriber's subscription, so unsubscribing cancels the call. It is also the producer, so the
 * request runs synchronously on whichever thread first requests items.
 */
package com.sankuai.saas.foundation.network.calladapter;

import com.sankuai.meituan.retrofit2.Call;
import com.sankuai.meituan.retrofit2.Response;
import com.sankuai.saas.foundation.network.helper.ResponseHelper;

import java.util.concurrent.atomic.AtomicBoolean;

import rx.Observable;
import rx.Producer;
import rx.Subscriber;
import rx.Subscription;
import rx.exceptions.Exceptions;

/**
 * 网络请求订阅回调
 */
final class SaCallOnSubscribe implements Observable.OnSubscribe<Object> {

    private final Call originalCall;

    SaCallOnSubscribe(Call originalCall) {
        this.originalCall = originalCall;
    }

    @Override
    public void call(Subscriber<? super Object> subscriber) {
        // Since Call is a one-shot type, clone it for each new subscriber.
        Call call = originalCall.clone();

        // Wrap the call in a helper which handles both unsubscription and backpressure.
        CallArbiter arbiter = new CallArbiter(call, subscriber);
        subscriber.add(arbiter);
        subscriber.setProducer(arbiter);
    }

    /**
     * The AtomicBoolean value marks whether the call has started; it moves from false to true once
     * and never goes back.
     */
    private static final class CallArbiter extends AtomicBoolean
            implements Subscription, Producer {
        private final Call call;
        private final Subscriber<? super Object> subscriber;

        CallArbiter(Call call, Subscriber<? super Object> subscriber) {
            this.call = call;
            this.subscriber = subscriber;
        }

        @Override
        public void request(long n) {
            if (n == 0) {
                return; // Nothing to do.
            }

            // Arbiter uses compare-and-set from an initial state of false to guard
            // against concurrent execution.
            if (!compareAndSet(false, true)) {
                return;
            }

            // Every signal is skipped once the call is cancelled, so an unsubscribed subscriber
            // sees nothing more. The request is attached as the cause before the fatal check
            // rethrows fatal errors.
            try {
                Response response = call.execute();
                if (!call.isCanceled()) {
                    subscriber.onNext(response);
                }
                if (!call.isCanceled()) {
                    subscriber.onCompleted();
                }
            } catch (Exception e) {
                ResponseHelper.addRequestCause(e, call.request());
                Exceptions.throwIfFatal(e);
                if (!call.isCanceled()) {
                    subscriber.onError(e);
                }
            }
        }

        @Override
        public boolean isUnsubscribed() {
            return call.isCanceled();
        }

        @Override
        public void unsubscribe() {
            call.cancel();
        }
    }
}
