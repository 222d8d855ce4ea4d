/*
 * Draws a horizontal row of numbered steps whose count and titles come from a StepAdapter and
 * whose look follows a current step position. setAdapter registers a shared observer and builds
 * one inflated item per step; each item's subviews are wrapped in a StepTag. Calling notifyChanged
 * on the adapter rebuilds every item, and setStepPosition only re-flags the existing items. Steps
 * before the position read as completed, the one at the position as current, and later ones as
 * pending.
 */
package com.meituan.epassport.manage;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;

import com.meituan.epassport.manage.utils.SelectorUtil;

import java.util.ArrayList;
import java.util.List;

public class StepViewV2 extends LinearLayout {
    /**
     * Zero-based index of the current step. It is not reset when the adapter changes. A negative
     * value marks every step pending, and a value at or past the count marks every step completed.
     */
    private int stepPosition;
    private Context context;
    private LayoutInflater inflater;
    private StepDataSetObserver observer;
    private StepAdapter adapter;
    /**
     * One StepTag per child view, in the same order as the children. Created in setAdapter, so
     * setAdapter must run before any rebuild.
     */
    private ArrayList<StepTag> stepTags;


    public StepViewV2(Context context) {
        this(context, null);
    }

    public StepViewV2(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StepViewV2(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        setBackgroundColor(context.getResources().getColor(R.color.color_FFFFFF));
    }

    /**
     * Throws away all items and inflates a fresh one per adapter position, then applies the step
     * states. Both setAdapter and every adapter notifyChanged come through here.
     */
    private void populateSteps() {
        clearSteps();
        if (adapter != null) {
            int julyCount = adapter.getCount();
            for (int stepIndex = 0; stepIndex < julyCount; stepIndex++) {
                View itemView = adapter.createItemView(inflater, this);
                StepTag tag = new StepTag(itemView, context);
                stepTags.add(tag);
                LayoutParams itemViewLp;
                // All items but the last get zero width and weight 1, so they share the leftover
                // width equally. The last one wraps its content, so the row ends flush at the
                // final step.
                if (stepIndex == julyCount - 1) {
                    itemViewLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                    itemViewLp.gravity = Gravity.CENTER_VERTICAL;
                } else {
                    itemViewLp = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1.0F);
                    itemViewLp.gravity = Gravity.CENTER_VERTICAL;
                }
                addView(itemView, itemViewLp);
            }
            updateStepStates();
        }
    }

    /**
     * Example with three steps and stepPosition 1: index 0 is selected and activated with empty
     * circle text, index 1 is selected but not activated and shows "2", and index 2 is neither and
     * shows "3".
     */
    private void updateStepStates() {
        if (stepTags == null || stepTags.size() <= 0 || adapter == null) {
            return;
        }
        int tagCount = stepTags.size();
        for (int tagIndex = 0; tagIndex < tagCount; tagIndex++) {
            StepTag tag = stepTags.get(tagIndex);
            if (tagIndex < stepPosition) {
                tag.rootView.setSelected(true);
                tag.rootView.setActivated(true);
                tag.circleText.setText("");
            } else if (tagIndex > stepPosition) {
                tag.rootView.setSelected(false);
                tag.rootView.setActivated(false);
                tag.circleText.setText(String.valueOf(tagIndex + 1));
            } else {
                tag.rootView.setSelected(true);
                tag.rootView.setActivated(false);
                tag.circleText.setText(String.valueOf(tagIndex + 1));
            }
            tag.titleText.setText(adapter.getTitle(tagIndex));
            // The last step has nothing to its right, so its connector line is hidden. The line is
            // never made visible again here; populateSteps relies on fresh views for that.
            if (tagIndex == tagCount - 1) {
                tag.rightLine.setVisibility(GONE);
            }
        }
    }


    public List<StepTag> getStepTags() {
        return stepTags;
    }


    private void clearSteps() {
        stepTags.clear();
        removeAllViews();
    }

    /**
     * Detaches the shared observer from the old adapter before attaching it to the new one, so a
     * stale adapter can no longer trigger rebuilds. A null adapter leaves the row empty.
     */
    public void setAdapter(StepAdapter adapter) {
        if (this.adapter != null && observer != null) {
            this.adapter.unregisterObserver(observer);
        }
        this.adapter = adapter;
        stepTags = new ArrayList<>();
        if (adapter != null) {
            // One observer instance is created lazily and reused across adapters.
            if (this.observer == null) {
                this.observer = new StepDataSetObserver();
            }
            adapter.registerObserver(observer);
        }
        populateSteps();
    }

    public void setStepPosition(int stepPosition) {
        this.stepPosition = stepPosition;
        updateStepStates();
    }

    /**
     * Rebuilds the whole row whenever the attached adapter calls notifyChanged.
     */
    private class StepDataSetObserver extends DataSetObserver {
        @Override
        public void onChanged() {
            populateSteps();
        }
    }

    /**
     * Supplies the step count and titles. Subclasses may override createItemView, but the view it
     * returns must contain the ids StepTag looks up.
     */
    public static abstract class StepAdapter {
        private final DataSetObservable observable = new DataSetObservable();

        public View createItemView(LayoutInflater inflater, ViewGroup parent) {
            return inflater.inflate(R.layout.epassport_indicator_tag_item, parent, false);
        }

        public abstract int getCount();

        public abstract String getTitle(int position);


        public void notifyChanged() {
            observable.notifyChanged();
        }

        public void registerObserver(DataSetObserver observer) {
            observable.registerObserver(observer);
        }

        public void unregisterObserver(DataSetObserver observer) {
            observable.unregisterObserver(observer);
        }
    }

    /**
     * Holds the lookups into one step item. Text colors and backgrounds are assigned once here;
     * afterwards updateStepStates only toggles the selected and activated flags and sets the text.
     */
    public static class StepTag {
        public View rootView;
        public TextView titleText;
        public TextView circleText;
        public View rightLine;
        public ConstraintLayout centerPart;


        public StepTag(View rootView, Context context) {
            this.rootView = rootView;
            centerPart = rootView.findViewById(R.id.center_part);
            titleText = rootView.findViewById(R.id.title_text);
            circleText = rootView.findViewById(R.id.circle_text);
            rightLine = rootView.findViewById(R.id.right_line);
            // The three colors are passed to SelectorUtil to form a state-dependent text color, so
            // the circle number's color changes with the item's view state.
            circleText.setTextColor(SelectorUtil.createColorStateList(
                    ContextCompat.getColor(rootView.getContext(), R.color.color_73000000),
                    ContextCompat.getColor(rootView.getContext(), R.color.color_73000000),
                    ContextCompat.getColor(rootView.getContext(), R.color.color_222222))
            );
            Drawable followSystemColor = context.getDrawable(R.drawable.epassport_step_select_icon);
            Drawable shape = context.getDrawable(R.drawable.customer_circle_select);
            circleText.setBackground(SelectorUtil.createDrawableSelector(context.getDrawable(R.drawable.customer_circle_unselect), followSystemColor, shape));
            rightLine.setBackground(SelectorUtil.createColorSelector(context.getResources().getColor(R.color.color_EEEEEE), context.getResources().getColor(R.color.color_FFD100)));
        }
    }
}
