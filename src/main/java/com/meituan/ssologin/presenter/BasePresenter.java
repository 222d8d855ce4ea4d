/*
 * Gives each presenter a CompositeDisposable that subclasses add subscriptions to and
 * clearDisposables disposes together.
 */
package com.meituan.ssologin.presenter;

import io.reactivex.disposables.CompositeDisposable;

public class BasePresenter {

    protected CompositeDisposable disposables;

    public BasePresenter() {
        disposables = new CompositeDisposable();
    }

    public void clearDisposables() {
        if (disposables != null) {
            disposables.clear();
        }
    }
}
