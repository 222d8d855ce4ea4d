/*
 * Stacks one MtGridSelector per non-null model vertically with 10 px margins and ends the stack
 * with a footer inflated from a layout that holds reset and commit buttons. setData rebuilds the
 * whole stack, and addSelectorView inserts extra views just above the footer. The footer is
 * inflated once and reused. Its buttons are wired to the OnFooterClickListener only at inflation
 * time, so setOnFooterClickListener has to be called before the first setData or addSelectorView
 * for the buttons to respond.
 */
package com.meituan.android.common.ui.selector;

import android.annotation.TargetApi;
import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.meituan.android.common.ui.R;

import java.util.List;

public class MtLayeredSelectorContainer extends LinearLayout {
    private OnFooterClickListener footerListener;
    private Context context;
    private RelativeLayout footerView;
    private List<MtSelectorModel> models;

    public MtLayeredSelectorContainer(Context context) {
        this(context, null);
    }

    public MtLayeredSelectorContainer(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MtLayeredSelectorContainer(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setOrientation(LinearLayout.VERTICAL);
        this.context = context;
    }

    @TargetApi(21)
    public MtLayeredSelectorContainer(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        setOrientation(LinearLayout.VERTICAL);
        this.context = context;
    }

    public void setData(List<MtSelectorModel> models) {
        // A null or empty list keeps the current children.
        if (models == null || models.size() <= 0) {
            return;
        }
        this.models = models;
        // Clearing also detaches the footer, which is added back last below.
        this.removeAllViews();
        for (int i = 0; i < this.models.size(); i++) {
            if (this.models.get(i) == null) {
                continue;
            }
            MtSelectorModel model = this.models.get(i);
            MtGridSelector gridSelector = new MtGridSelector(context);
            gridSelector.setData(model);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
            params.setMargins(10, 10, 10, 10);
            this.addView(gridSelector, params);
        }

        if (footerView == null) {
            createFooter();
        }
        this.addView(footerView);
    }

    public void addSelectorView(View view, LinearLayout.LayoutParams params) {
        if (footerView == null) {
            createFooter();
        }
        // If the footer is not a child yet, for example before any setData, the view and then the
        // footer are appended; otherwise the view goes in at the footer's index and pushes the
        // footer down by one.
        int footerIndex = indexOfChild(footerView);
        if (footerIndex < 0) {
            this.addView(view, params);
            this.addView(footerView);
        }
        else {
            this.addView(view, footerIndex, params);
        }
    }

    void createFooter() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null parent, so the root's XML layout parameters are not applied and
        // addView gives it default ones.
        footerView = (RelativeLayout) inflater.inflate(R.layout.commonui_layeredselector_container_footer, null);
        if (footerListener != null) {
            footerView.findViewById(R.id.reset).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    footerListener.onReset();
                }
            });
            footerView.findViewById(R.id.commit).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    footerListener.onCommit();
                }
            });
        }
    }

    public void setOnFooterClickListener(OnFooterClickListener footerListener) {
        this.footerListener = footerListener;
    }

    /**
     * Callbacks for the footer's reset and commit buttons.
     */
    public interface OnFooterClickListener {
        void onReset();

        void onCommit();
    }
}
