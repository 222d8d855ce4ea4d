/*
 * Reports a text view as DISABLED while its text is empty and ENABLED once it has any character.
 * It pushes the current state on subscribe and after each edit to its single observer.
 */
package com.meituan.epassport.base.staterx;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.TextView;

public class TextViewObservable implements IStateObservable {

    private IStateObserver observer;

    private final TextView textView;

    public TextViewObservable(TextView textView) {
        this.textView = textView;
        bindListener();
    }

    @Override
    public void subscribe(IStateObserver observer) {
        this.observer = observer;
        observer.onStateChanged(getState());
    }

    private void bindListener() {
        // addTextChangedListener adds a watcher rather than replacing one, so other watchers on
        // the same view keep working.
        textView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (observer != null) {
                    observer.onStateChanged(TextUtils.isEmpty(s) ?
                            State.DISABLED : State.ENABLED);
                }
            }
        });
    }

    @Override
    public State getState() {
        // TextUtils.isEmpty checks only for null and zero length, so text made of a single space
        // already counts as ENABLED.
        return TextUtils.isEmpty(textView.getText()) ? State.DISABLED : State.ENABLED;
    }
}
