/*
 * Combines checkboxes, text views and other sources into one state and pushes it to a single
 * observer. The state is DISABLED if any source is disabled and ENABLED otherwise. subscribe
 * attaches one inner observer to every source, and each later change of any source recomputes and
 * sends the whole state, for example to the CommonViewObserver that bindView creates.
 */
package com.meituan.epassport.base.staterx;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.meituan.epassport.base.EPassportSdkManager;

import java.util.ArrayList;
import java.util.List;

public class AssembleStateObservable implements IStateObservable {

    private IStateObserver observer;

    private boolean subscribed;

    private final List<IStateObservable> observables;

    private class AssembleStateObserver implements IStateObserver {

        /**
         * Sources report through onStateChanged; this no-op onNext ignores the initial push a
         * nested composite sends during subscribe.
         */
        @Override
        public void onNext(State state) {

        }

        @Override
        public void onStateChanged(State state) {
            notifyObservers();
        }
    }

    public AssembleStateObservable() {
        this(3);
    }

    private void notifyObservers() {
        if (subscribed) {
            // Recomputes across all sources instead of trusting the one that changed. For example,
            // with the box checked and the text empty the result is DISABLED, and typing one
            // character makes it ENABLED.
            observer.onStateChanged(getState());
        }
    }

    @Override
    public void subscribe(IStateObserver observer) {
        if (observables.size() == 0 && EPassportSdkManager.isDebug()) {
            throw new IllegalStateException("no observables are registered");
        }
        // Each source calls back at once when subscribed. On a first subscribe, subscribed is
        // still false, so those calls are dropped and the single initial state comes from the
        // onNext below.
        AssembleStateObserver observer2 = new AssembleStateObserver();
        for (IStateObservable observable : observables) {
            observable.subscribe(observer2);
        }
        this.observer = observer;
        this.observer.onNext(getState());
        this.subscribed = true;
    }


    public AssembleStateObservable addObservable(Object obj) {
        if (obj instanceof IStateObservable) {
            observables.add((IStateObservable) obj);
        } else if (obj instanceof CheckBox) {
            observables.add(new CheckBoxObservable((CheckBox) obj));
        } else if (obj instanceof TextView) {
            observables.add(new TextViewObservable((TextView) obj));
        } else if (EPassportSdkManager.isDebug()) {
            throw new IllegalArgumentException(
                    "only instance of IStateObservable, CheckBox or TextView are supported here, "
                            +
                            "current instance is " + obj.getClass());
        }
        return this;
    }

    @Override
    public State getState() {
        if (observables.size() == 0 && EPassportSdkManager.isDebug()) {
            throw new IllegalStateException("no observables are registered");
        }
        for (IStateObservable observable : observables) {
            if (observable.getState() == State.DISABLED) {
                return State.DISABLED;
            }
        }
        return State.ENABLED;
    }

    @SuppressWarnings("unchecked")
    public AssembleStateObservable(int capacity) {
        this.observables = new ArrayList(capacity);
    }

    public AssembleStateObservable addCheckBox(CheckBox checkBox) {
        this.observables.add(new CheckBoxObservable(checkBox));
        return this;
    }

    public AssembleStateObservable addTextView(TextView textView) {
        this.observables.add(new TextViewObservable(textView));
        return this;
    }

    public void bindView(View view) {
        this.subscribe(new CommonViewObserver(view));
    }
}
