/*
 * A three-step progress header that inflates three StepItemView children and marks them from one
 * current-step index. The index comes only from the viewTag XML attribute and is applied once, in
 * the constructor, by updateSteps. The text setters change titles only.
 */
package com.meituan.epassport.manage.customer.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import androidx.annotation.StringRes;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.meituan.epassport.manage.R;

public class StepStatusView extends ConstraintLayout {

    /**
     * Index values for viewTag. Steps before the current one are completed, the current one is
     * selected and later ones are unselected.
     */
    private final static int STEP_FIRST = 0;

    private final static int STEP_SECOND = 1;

    private final static int STEP_THIRD = 2;

    private StepItemView firstStep;
    private StepItemView secondStep;
    private StepItemView thirdStep;
    /**
     * Read once from viewTag with STEP_FIRST as the default; no other code in this class writes
     * it.
     */
    private int currentStep;

    public StepStatusView(Context context) {
       this(context, null);
    }

    public StepStatusView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StepStatusView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initAttributes(attrs);
        // Must come after initAttributes, which inflates the children that updateSteps uses.
        updateSteps();
    }

    private void initAttributes(AttributeSet attrs) {
        TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.StepStatusView);
        currentStep = ta.getInteger(R.styleable.StepStatusView_viewTag, STEP_FIRST);
        ta.recycle();

        //获取xml布局
        LayoutInflater.from(getContext()).inflate(R.layout.step_status_view, this, true);
        firstStep = findViewById(R.id.step_one);
        secondStep = findViewById(R.id.step_two);
        thirdStep = findViewById(R.id.step_three);
    }

    private void updateSteps() {
        // The view is made visible on every call.
        setVisibility(VISIBLE);
        switch (currentStep) {
            // Completed steps get no number because COMPLETED hides it. Example: viewTag 1 gives
            // step one completed, step two selected showing 2 and step three unselected showing 3.
            case STEP_THIRD:
                firstStep.setStatus(StepStatus.COMPLETED);                
                secondStep.setStatus(StepStatus.COMPLETED);
                thirdStep.setNumberThree();
                thirdStep.setStatus(StepStatus.SELECTED);
                break;
            case STEP_SECOND:
                firstStep.setStatus(StepStatus.COMPLETED);
                secondStep.setNumberTwo();
                secondStep.setStatus(StepStatus.SELECTED);
                thirdStep.setNumberThree();
                thirdStep.setStatus(StepStatus.UNSELECTED);
                break;
            case STEP_FIRST:
                firstStep.setNumberOne();
                firstStep.setStatus(StepStatus.SELECTED);                
                secondStep.setNumberTwo();
                secondStep.setStatus(StepStatus.UNSELECTED);
                thirdStep.setNumberThree();
                thirdStep.setStatus(StepStatus.UNSELECTED);
                break;
            // Any other viewTag leaves the status of every child unset.
            default:
        }
    }

    /**
     * Title setters take a string resource or a literal string for each step.
     */
    public void setFirstStepText(@StringRes int text) {
        firstStep.setText(text);
    }

    public void setSecondStepText(@StringRes int text) {
        secondStep.setText(text);
    }

    public void setThirdStepText(@StringRes int text) {
        thirdStep.setText(text);
    }

    public void setFirstStepText(String text) {
        firstStep.setText(text);
    }

    public void setSecondStepText(String text) {
        secondStep.setText(text);
    }

    public void setThirdStepText(String text) {
        thirdStep.setText(text);
    }
}
