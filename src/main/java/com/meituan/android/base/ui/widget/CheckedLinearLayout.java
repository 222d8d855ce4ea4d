package com.meituan.android.base.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;
import android.widget.LinearLayout;

import java.util.ArrayList;

/**
 * A LinearLayout that acts as a Checkable. When checked, it adds state_checked to its drawable
 * state and notifies a listener on each change. It also pushes every check state to the Checkable
 * children it collected after inflation.
 */
public class CheckedLinearLayout extends LinearLayout implements Checkable {

    private boolean checked;

    private OnCheckedChangeListener listener;

    private ArrayList<Checkable> checkables = new ArrayList<Checkable>();

    private static final int[] CHECKED_STATE_SET = { android.R.attr.state_checked };

    @Override
    protected void onFinishInflate() {
        // Only the direct children present at inflation are collected; children added later, or
        // built without inflation, are not updated.
        super.onFinishInflate();
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View v = getChildAt(i);
            if (v instanceof Checkable) {
                checkables.add((Checkable) v);
            }
        }
    }

    public CheckedLinearLayout(Context context) {
        super(context);
    }

    public CheckedLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setChecked(boolean checked) {
        if (this.checked != checked) {
            this.checked = checked;
            refreshDrawableState();
            if (listener != null) {
                listener.onCheckedChanged(this, this.checked);
            }
        }
        // Children are set even when the state is unchanged, so they are resynced on every call.
        for (Checkable checkable : checkables) {
            checkable.setChecked(checked);
        }
    }

    @Override
    public boolean isChecked() {
        return this.checked;
    }

    @Override
    public void toggle() {
        // This only turns the layout on: a click on a checked layout leaves it checked, which
        // gives radio-button behaviour.
        if (!isChecked()){
            setChecked(!checked);
        } 
    }
    
    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
    }
    
    @Override
    public boolean performClick() {
        toggle();
        return super.performClick();
    }
    
    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // Reserves one extra slot for the checked state merged below.
        final int[] drawableState=super.onCreateDrawableState(extraSpace + 1);
        if (isChecked()) {
            mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        }
        return drawableState;
    }

    public interface OnCheckedChangeListener {
        public void onCheckedChanged(CheckedLinearLayout iconLinearLayout, boolean chekced);
    }
    
}
