/*
 * Supplies ObservableTransformers that give each request one common pipeline. Errors are handed to
 * NetExceptionHandler.HttpResponseFunc and only the first item is kept. Work is subscribed on one
 * scheduler and results are delivered on another. An optional IBaseView is shown at subscription
 * and hidden on the first item or error. The three variants differ only in who picks the
 * schedulers and the hide delay: the caller; fixed io-to-main with no view; or fixed io-to-main
 * with a view and a delayed hide.
 */
package com.meituan.ssologin.retrofit;

import android.os.Handler;
import android.os.Looper;

import com.meituan.ssologin.utils.Utils;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.ObservableTransformer;
import io.reactivex.Scheduler;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

/**
 * RxHelper provides transformers that switch the threads of a request
 * and show or hide the progress view.
 * 切换单线程，transformer
 */

public class RxHelper {

    /**
     * 隐藏弹窗
     */
    private static void hideProgress(final IBaseView mBaseView, boolean delay) {
        // A null view turns every progress call into a no-op, so callers can pass null to skip the
        // dialog.
        if (mBaseView == null) {
            return;
        }
        // Without a delay the view is hidden at once on the calling thread, which in these
        // pipelines is the observe scheduler.
        if (!delay) {
            mBaseView.hideProgress();
            return;
        }
        // The delayed hide runs on the main looper 500 ms later and is not cancelled if the
        // subscription is disposed in the meantime; exceptions from a view that is gone by then
        // are logged, not rethrown.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    mBaseView.hideProgress();
                } catch (Exception e) {
                    Utils.logException(e);
                }

            }
        }, 500);
    }

    /**
     * subscribeThread runs the upstream work, unSubscribeThread handles disposal, and
     * observeThread delivers items and runs the hide hooks; delay picks between an immediate hide
     * and the 500 ms posted hide.
     */
    public static final <T> ObservableTransformer singleModeThread(final Scheduler subscribeThread,
                                                                   final Scheduler unSubscribeThread,
                                                                   final Scheduler observeThread,
                                                                   final IBaseView iBaseView,
                                                                   final boolean delay) {

        return new ObservableTransformer() {

            @Override
            public ObservableSource apply(Observable upstream) {
                // onErrorResumeNext comes before take(1), so the source returned by
                // HttpResponseFunc is also cut to one item; take(1) then completes the stream
                // after that item, so doOnNext fires at most once.
                return upstream
                    .onErrorResumeNext(new NetExceptionHandler.HttpResponseFunc<>())
                    .take(1)
                    .subscribeOn(subscribeThread)
                    .unsubscribeOn(unSubscribeThread)
                    .observeOn(observeThread)
                    .doOnSubscribe(new Consumer<Disposable>() {
                        // doOnSubscribe fires during subscribe on the subscribing thread, because
                        // subscribeOn only moves the upstream work; showProgress therefore runs
                        // wherever subscribe is called.
                        @Override
                        public void accept(Disposable disposable) throws Exception {
                            if (iBaseView != null) {
                                iBaseView.showProgress();
                            }
                        }
                    })
                    .observeOn(observeThread)
                    .doOnError(new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            hideProgress(iBaseView, delay);
                        }
                    })
                    .observeOn(observeThread)
                    .doOnNext(new Consumer() {
                        // Neither hide hook runs when the stream completes empty or is disposed
                        // before the first item, so in those cases the view is not hidden.
                        @Override
                        public void accept(Object o) throws Exception {
                            hideProgress(iBaseView, delay);
                        }
                    })
                    .observeOn(observeThread);
            }
        };
    }

    /**
     * 不绑定生命周期的单线程方式
     */
    public static final <T> ObservableTransformer singleModeThread() {
        // Same operator order with io and main-thread schedulers and empty hooks, so nothing is
        // shown or hidden.
        return new ObservableTransformer() {

            @Override
            public ObservableSource apply(Observable upstream) {
                return upstream
                    .onErrorResumeNext(new NetExceptionHandler.HttpResponseFunc<>())
                    .take(1)
                    .subscribeOn(Schedulers.io())
                    .unsubscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe(new Consumer<Disposable>() {
                        @Override
                        public void accept(Disposable disposable) throws Exception {
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnError(new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnNext(new Consumer() {
                        @Override
                        public void accept(Object o) throws Exception {
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread());
            }
        };
    }

    /**
     * Work is subscribed on Schedulers.io() and results arrive on the main thread. The hide always
     * uses the 500 ms delay.
     */
    public static final <T> ObservableTransformer singleModeThread(final IBaseView iBaseView) {
        return new ObservableTransformer() {

            @Override
            public ObservableSource apply(Observable upstream) {
                // Same operator order as the first variant, with Schedulers.io() for work and
                // disposal and the main thread for delivery and the hide hooks.
                return upstream
                    .onErrorResumeNext(new NetExceptionHandler.HttpResponseFunc<>())
                    .take(1)
                    .subscribeOn(Schedulers.io())
                    .unsubscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSubscribe(new Consumer<Disposable>() {
                        @Override
                        public void accept(Disposable disposable) throws Exception {
                            // As in the first variant, showProgress runs on the thread that calls
                            // subscribe, not on the main scheduler named below.
                            if (iBaseView != null) {
                                iBaseView.showProgress();
                            }
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnError(new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            hideProgress(iBaseView, true);
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnNext(new Consumer() {
                        @Override
                        public void accept(Object o) throws Exception {
                            hideProgress(iBaseView, true);
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread());
            }
        };
    }

}
