/*
 * Reports a checkbox as ENABLED when checked and DISABLED when not, pushing the current state on
 * subscribe and every later change to its single observer.
 */
package com.meituan.epassport.base.staterx;

import android.widget.CheckBox;
import android.widget.CompoundButton;

public class CheckBoxObservable implements IStateObservable {

    private IStateObserver observer;

    private final CheckBox checkBox;

    public CheckBoxObservable(CheckBox checkBox) {
        this.checkBox = checkBox;
        bindListener();
    }

    private void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (observer != null) {
            observer.onStateChanged(isChecked ? State.ENABLED : State.DISABLED);
        }
    }

    @Override
    public void subscribe(IStateObserver observer) {
        this.observer = observer;
        observer.onStateChanged(getState());
    }

    private void bindListener() {
        // setOnCheckedChangeListener keeps one listener per checkbox, so a listener set elsewhere
        // on the same box replaces this one or is replaced by it.
        checkBox.setOnCheckedChangeListener((compoundButton, checked) -> onCheckedChanged(compoundButton, checked));
    }

    @Override
    public State getState() {
        return checkBox.isChecked() ? State.ENABLED : State.DISABLED;
    }
}
