/*
 * Draws a horizontal row of numbered step tags, one per adapter item, and marks the steps before,
 * at and after the current step differently. setAdapter registers a shared DataSetObserver and
 * calls rebuildTags, which inflates one tag per item, wraps it in a StepTag, adds it with equal
 * weight and then runs refreshSteps. Calling notifyDataSetChanged on the adapter triggers the same
 * rebuild. setStepPosition only stores the position and reruns refreshSteps over the existing
 * tags, so it can be called before or after setAdapter. stepTags stays null until setAdapter is
 * first called.
 */
package com.meituan.epassport.manage.customerv2.weight;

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
import com.meituan.epassport.manage.R;
import com.meituan.epassport.manage.utils.SelectorUtil;

import java.util.ArrayList;
import java.util.List;

public class IndicatorView extends LinearLayout {

    private StepAdapter adapter;
    private StepDataSetObserver mDataSetObserver;
    /**
     * Parallel to the child views: index i holds the StepTag for the i-th child, kept in line by
     * rebuildTags and clearTags.
     */
    private ArrayList<StepTag> stepTags;
    /**
     * Zero-based index of the current step. Out-of-range values are not rejected: a value equal to
     * the count renders every tag as passed, and a negative value renders every tag as not
     * reached.
     */
    private int stepPosition;
    private LayoutInflater inflater;

    public IndicatorView(Context context) {
        this(context, null);
    }

    public IndicatorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        this.inflater = LayoutInflater.from(context);
        // The background color is read from BizThemeManager.theme once, at construction time.
        setBackgroundColor(BizThemeManager.theme.getThemeColor());
    }

    private void rebuildTags() {
        // clearTags dereferences stepTags, so this must run only after setAdapter has created the
        // list; setAdapter and the observer it registers are the only callers.
        clearTags();
        if (adapter != null) {
            int count = adapter.getCount();
            for (int i = 0; i < count; i++) {
                View view = adapter.createTagView(inflater, this);
                StepTag stepTag = new StepTag(view);
                stepTags.add(stepTag);
                // A width of 0 with weight 1 splits the row's width equally among the tags; four
                // tags each get a quarter.
                LayoutParams layoutParams = new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1);
                layoutParams.gravity = Gravity.CENTER_VERTICAL;
                addView(view, layoutParams);
            }
            // Runs only after every tag exists, because hiding the connector lines depends on the
            // final size.
            refreshSteps();
        }
    }

    private void refreshSteps() {
        if (stepTags == null || stepTags.size() <= 0) {
            return;
        }
        if (adapter != null) {
            int size = stepTags.size();
            for (int i = 0; i < size; i++) {
                StepTag stepTag = stepTags.get(i);
                // With 3 tags and stepPosition 1, tag 0 is selected and activated with an empty
                // circle. Tag 1 is selected but not activated and shows 2. Tag 2 is neither and
                // shows 3, since circles are numbered i + 1.
                if (i < stepPosition) {
                    // 已经走过的地方
                    stepTag.rootView.setSelected(true);
                    stepTag.rootView.setActivated(true);
                    stepTag.circleText.setText("");
                } else if (i > stepPosition) {
                    // 还没有走到的地方
                    stepTag.rootView.setSelected(false);
                    stepTag.rootView.setActivated(false);
                    stepTag.circleText.setText(String.valueOf(i + 1));
                } else {
                    // 就是当前
                    stepTag.rootView.setSelected(true);
                    stepTag.rootView.setActivated(false);
                    stepTag.circleText.setText((i + 1) + "");
                }
                stepTag.titleText.setText(adapter.getTitle(i));
                // The first tag hides its left connector and the last tag hides its right one; a
                // single tag hides both. These lines are never set back to visible, which works
                // because rebuildTags inflates fresh views each time.
                if (i == 0) {
                    stepTag.leftLine.setVisibility(INVISIBLE);
                }
                if (i == size - 1) {
                    stepTag.rightLine.setVisibility(INVISIBLE);
                }
            }
        }
    }

    private void clearTags() {
        stepTags.clear();
        removeAllViews();
    }

    /**
     * Designed to be extended to provide custom StepTag.
     */
    public static abstract class StepAdapter {
        /**
         * Each adapter owns its own observable, so observers registered on one adapter are not
         * told about changes to another.
         */
        private final DataSetObservable observable = new DataSetObservable();

        public abstract int getCount();

        public abstract String getTitle(int position);

        /**
         * The container is passed with attach set to false so that rebuildTags can add the view
         * with its own layout params. An override must return a view holding every id that StepTag
         * looks up. A missing circle_text fails in the StepTag constructor, and a missing title,
         * line or circle view fails in refreshSteps.
         */
        public View createTagView(LayoutInflater inflater, ViewGroup container) {
            return inflater.inflate(R.layout.epassport_step_tag_item, container, false);
        }

        public void notifyDataSetChanged() {
            observable.notifyChanged();
        }

        public void registerDataSetObserver(DataSetObserver observer) {
            observable.registerObserver(observer);
        }

        public void unregisterDataSetObserver(DataSetObserver observer) {
            observable.unregisterObserver(observer);
        }
    }

    public static class StepTag {
        public View rootView;
        public LinearLayout centerPart;
        public TextView titleText;
        public View leftLine;
        public TextView circleText;
        public View rightLine;

        public StepTag(View rootView) {
            this.rootView = rootView;
            centerPart = rootView.findViewById(R.id.center_part);
            titleText = rootView.findViewById(R.id.title_text);
            leftLine = rootView.findViewById(R.id.left_line);
            circleText = rootView.findViewById(R.id.circle_text);
            rightLine = rootView.findViewById(R.id.right_line);
            // The circle text gets a color state list built by SelectorUtil from the normal step
            // color twice and the current theme color; the per-state mapping is defined in
            // SelectorUtil.
            circleText.setTextColor(SelectorUtil.createColorStateList(
                    ContextCompat.getColor(rootView.getContext(), R.color.epassport_normal_step_bg),
                    ContextCompat.getColor(rootView.getContext(), R.color.epassport_normal_step_bg),
                    BizThemeManager.theme.getThemeColor()
            ));
        }
    }

    /**
     * Returns the live list, not a copy; the list is replaced on every setAdapter call and is null
     * before the first one.
     */
    public List<StepTag> getStepTags() {
        return stepTags;
    }

    public void setAdapter(StepAdapter adapter) {
        // Unregisters from the previous adapter so that its later changes no longer rebuild this
        // view.
        if (this.adapter != null && mDataSetObserver != null) {
            this.adapter.unregisterDataSetObserver(mDataSetObserver);
        }
        this.adapter = adapter;
        // Each adapter gets a fresh list. Passing null still leaves an empty list, and rebuildTags
        // then only removes all children.
        stepTags = new ArrayList<>();

        if (adapter != null) {
            // One observer instance is created lazily and reused across adapters.
            if (mDataSetObserver == null) {
                mDataSetObserver = new StepDataSetObserver();
            }
            adapter.registerDataSetObserver(mDataSetObserver);
        }
        rebuildTags();
    }

    public void setStepPosition(int stepPosition) {
        this.stepPosition = stepPosition;
        refreshSteps();
    }

    private class StepDataSetObserver extends DataSetObserver {
        @Override
        public void onChanged() {
            // Any data change rebuilds every tag from scratch and keeps the current stepPosition.
            rebuildTags();
        }
    }

}
