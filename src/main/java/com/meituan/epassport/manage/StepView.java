/*
 * Draws a horizontal row of step tags, one per adapter entry, each given an equal share of the
 * width. setAdapter registers an observer, so notifyChanged on the adapter rebuilds every tag view
 * from scratch. setStepPosition only restyles the existing tags. Steps before the current position
 * are selected and activated with an empty circle. The current step is selected only, and later
 * steps are neither; these last two show their 1-based number.
 */
package com.meituan.epassport.manage;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.meituan.epassport.base.theme.BizThemeManager;
import com.meituan.epassport.manage.utils.SelectorUtil;

import java.util.ArrayList;
import java.util.List;

public class StepView extends LinearLayout {
    /**
     * Created by setAdapter. rebuildTags and clearViews use it, so setAdapter must run before
     * either of them.
     */
    private ArrayList<StepTag> stepTags;
    private LayoutInflater inflater;
    /**
     * Zero-based index of the current step. It is not range-checked: a value past the last tag
     * marks every tag as done, and a negative value marks every tag as upcoming.
     */
    private int stepPosition;
    private StepDataSetObserver dataObserver;

    public StepView(Context context) {
        this(context, null);
    }

    public StepView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StepView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        inflater = LayoutInflater.from(context);
        setBackgroundColor(BizThemeManager.theme.getThemeColor());
    }

    /**
     * Throws away all tag views and creates one per adapter entry. A width of 0 with weight 1
     * gives every tag an equal share of the row. With a null adapter the row is simply cleared.
     */
    private void rebuildTags() {
        clearViews();
        if (adapter != null) {
            int count = adapter.getCount();
            for (int i = 0; i < count; i++) {
                View view = adapter.createView(inflater, this);
                final StepTag tag = new StepTag(view);
                stepTags.add(tag);

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
                params.gravity = Gravity.CENTER_VERTICAL;
                addView(view, params);
            }
            updateTags();
        }
    }

    /**
     * Example with three tags and stepPosition 1: tag 0 is selected and activated with an empty
     * circle, tag 1 is selected and shows "2", and tag 2 shows "3" with neither state. The first
     * tag's left line and the last tag's right line are hidden, and a single tag hides both.
     * Nothing here makes a line visible again, so this relies on the fresh views from rebuildTags.
     */
    private void updateTags() {
        if (stepTags != null && stepTags.size() > 0) {
            if (adapter != null) {
                int size = stepTags.size();
                for (int i = 0; i < size; i++) {

                    StepTag stepTag = stepTags.get(i);
                    if (i < stepPosition) {
                        stepTag.root.setSelected(true);
                        stepTag.root.setActivated(true);
                        stepTag.circleText.setText("");
                    } else if (i > stepPosition) {
                        stepTag.root.setSelected(false);
                        stepTag.root.setActivated(false);
                        stepTag.circleText.setText(String.valueOf(i + 1));
                    } else {
                        stepTag.root.setSelected(true);
                        stepTag.root.setActivated(false);
                        stepTag.circleText.setText(String.valueOf(i + 1));
                    }

                    stepTag.titleText.setText(adapter.getTitle(i));

                    if (i == 0) {
                        stepTag.leftLine.setVisibility(INVISIBLE);
                    }

                    if (i == size - 1) {
                        stepTag.rightLine.setVisibility(INVISIBLE);
                    }
                }
            }
        }
    }

    private void clearViews() {
        stepTags.clear();
        removeAllViews();
    }

    private StepAdapter adapter;

    /**
     * Unregisters the observer from the previous adapter so its changes no longer rebuild this
     * view, then reuses the same observer for the new adapter. stepTags is replaced with a new
     * list, so a list obtained earlier from getStepTags no longer follows this view.
     */
    public void setAdapter(StepAdapter adapter) {
        if (this.adapter != null && dataObserver != null) {
            this.adapter.unregisterObserver(dataObserver);
        }

        this.adapter = adapter;
        stepTags = new ArrayList<>();

        if (adapter != null) {
            if (dataObserver == null) {
                dataObserver = new StepDataSetObserver();
            }
            adapter.registerObserver(dataObserver);
        }
        rebuildTags();
    }

    /**
     * Only restyles the current tags without rebuilding them, and does nothing before an adapter
     * has produced tags.
     */
    public void setStepPosition(int position) {
        this.stepPosition = position;
        updateTags();
    }

    /**
     * Returns the live list, which rebuildTags clears and refills in place.
     */
    public List<StepTag> getStepTags() {
        return stepTags;
    }

    /**
     * Holds the child views of one inflated tag, so the layout from createView must contain every
     * id looked up here. The circle's text colour is a ColorStateList that SelectorUtil builds
     * from the normal step colour, given twice, and the theme colour.
     */
    public static class StepTag {
        public View root;

        public LinearLayout centerPart;

        public TextView titleText;

        public View leftLine;

        public TextView circleText;

        public View rightLine;

        public StepTag(View root) {
            this.root = root;
            centerPart = (LinearLayout) root.findViewById(R.id.center_part);
            titleText = (TextView) root.findViewById(R.id.title_text);
            leftLine = root.findViewById(R.id.left_line);
            circleText = (TextView) root.findViewById(R.id.circle_text);
            rightLine = root.findViewById(R.id.right_line);
            circleText.setTextColor(
                    SelectorUtil.createColorStateList(
                            ContextCompat.getColor(this.root.getContext(), R.color.epassport_normal_step_bg),
                            ContextCompat.getColor(this.root.getContext(), R.color.epassport_normal_step_bg),
                            BizThemeManager.theme.getThemeColor()
                    )
            );
        }
    }

    /**
     * Supplies the step count and titles. Calling notifyChanged makes every StepView observing it
     * rebuild. createView can be overridden to use another layout, but that layout must still
     * contain the ids StepTag reads.
     */
    public static abstract class StepAdapter {
        private final DataSetObservable observable = new DataSetObservable();

        public abstract int getCount();

        public abstract String getTitle(int position);

        public View createView(LayoutInflater inflater, ViewGroup viewGroup) {
            return inflater.inflate(R.layout.epassport_step_tag_item, viewGroup, false);
        }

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
     * Passes adapter change notifications on to rebuildTags.
     */
    private class StepDataSetObserver extends DataSetObserver {
        @Override
        public void onChanged() {
            rebuildTags();
        }

    }


}
