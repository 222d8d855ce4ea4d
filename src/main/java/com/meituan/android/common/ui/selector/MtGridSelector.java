/*
 * Builds a vertical selector made of an optional single-line title above a single-choice GridView
 * whose cells show the strings in an MtSelectorModel. The constructors read the title size, title
 * color and column count from XML attributes and then create the grid. setData adds the title and
 * grid as children, installs a GridViewAdapter on the model unless the model already has one, and
 * forwards item clicks to the model's listener. Each cell is an ItemView that styles itself from
 * the model and writes its resolved default background, text color and item height back into that
 * same model.
 */
package com.meituan.android.common.ui.selector;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meituan.android.common.ui.R;

/**
 * help you quickly build your grid style selectors. this selector can be used
 * in many scenarios.
 */
public class MtGridSelector extends LinearLayout {
    /**
     * Model last passed to setData; every ItemView reads it when binding, so cells use whatever
     * values it holds at bind time.
     */
    private MtSelectorModel selectorModel = null;
    private Context context = null;
    /**
     * Title size in pixels, taken from the attribute or the h5 text dimension; it is applied only
     * when positive.
     */
    private float titleTextSize;
    private int titleColor;
    private int columnCount;
    /**
     * Created once in the constructor and kept across setData calls, so its column count and
     * choice mode survive rebinding.
     */
    private GridView gridView = null;
    private TextView titleView;

    public MtGridSelector(Context context) {
        this(context, null);
    }

    @TargetApi(21)
    public MtGridSelector(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        this.context = context;
        TypedArray a = context.obtainStyledAttributes(
                attrs, R.styleable.MtGridSelector, defStyle, defStyleRes);
        readAttributes(a);
        a.recycle();
        // Must run after readAttributes, because setNumColumns uses columnCount, which is 0 until
        // then.
        setupGridView();
    }

    public MtGridSelector(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MtGridSelector(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MtGridSelector, defStyle, 0);
        readAttributes(a);
        a.recycle();
        setupGridView();
    }

    private void readAttributes(TypedArray a) {
        // getDimensionPixelSize returns whole pixels, which is why setData applies titleTextSize
        // with COMPLEX_UNIT_PX.
        titleTextSize = a.getDimensionPixelSize(
                R.styleable.MtGridSelector_title_textSize, getResources().getDimensionPixelSize(R.dimen.commonui_text_size_h5));
        titleColor = a.getColor(R.styleable.MtGridSelector_title_color, ContextCompat.getColor(getContext(), R.color.commonui_title_color));
        columnCount = a.getColor(R.styleable.MtGridSelector_column_count, 4);
    }

    private void setupGridView() {
        setOrientation(VERTICAL);
        gridView = new GridView(context);
        gridView.setNumColumns(columnCount);
        // Spacing values are raw pixels, not dp, so the gap between cells is 10 px on every screen
        // density.
        gridView.setHorizontalSpacing(10);
        gridView.setVerticalSpacing(10);
        // Single choice mode makes the grid track one checked position at a time.
        gridView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
    }

    /**
     * to set data to your selector
     */
    public void setData(@Nullable final MtSelectorModel model) {
        // A null model or null data leaves the current children and model unchanged.
        if (model == null || model.data == null) {
            return;
        }

        // set model and clean the old data
        this.selectorModel = model;
        // removeAllViews detaches the reused title and grid; the indexOfChild checks below add
        // them back, title first, so a present title sits above the grid.
        removeAllViews();

        // add title
        if (!TextUtils.isEmpty(selectorModel.data.title)) {
            if (titleView == null) {
                titleView = new TextView(getContext());
                titleView.setSingleLine(true);
                titleView.setEllipsize(TextUtils.TruncateAt.END);
                titleView.setGravity(Gravity.CENTER);
            }
            titleView.setText(selectorModel.data.title);
            if (titleTextSize > 0) {
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
            }
            try {
                titleView.setTextColor(titleColor);
            }
            catch (Exception e) {
            }
            if (indexOfChild(titleView) < 0) {
                this.addView(titleView);
            }
        }

        // set adapter
        if (selectorModel.adapter == null) {
            selectorModel.adapter = new GridViewAdapter();
        }
        selectorModel.adapter.setModel(selectorModel);

        gridView.setAdapter(selectorModel.adapter);
        selectorModel.adapter.notifyDataSetChanged();
        if (indexOfChild(gridView) < 0) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            this.addView(gridView, layoutParams);
        }

        // set click listener
        gridView.setOnItemClickListener(new GridView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                gridView.requestFocusFromTouch();
                gridView.setSelection(position);
                if (selectorModel.itemClickListener != null) {
                    // The first argument is always 0 here, while MtListSelector passes the index
                    // of the column's model.
                    selectorModel.itemClickListener.onItemSelected(0, position);
                }
            }
        });
    }

    /**
     * get current data
     */
    public MtSelectorModel getData() {
        return selectorModel;
    }

    /**
     * view holders
     */
    private class ItemView extends LinearLayout {
        private TextView label;

        private ItemView(Context context) {
            super(context);
            setOrientation(HORIZONTAL);
            setGravity(Gravity.CENTER);
        }

        @Override
        public void setSelected(boolean selected) {
            super.setSelected(selected);
            if (label != null) {
                label.setSelected(selected);
            }
        }

        void bindText(@Nullable CharSequence text) {
            // With no model set yet, the cell stays unstyled and empty.
            if (text == null || selectorModel == null) {
                return;
            }

            if (label == null) {
                label = new TextView(getContext());
                label.setSingleLine(true);
                label.setEllipsize(TextUtils.TruncateAt.END);
                label.setGravity(Gravity.CENTER);
            }
            label.setText(text);
            // A positive model textSize goes through setTextSize(float), which Android reads as
            // sp, while the fallback dimension is applied in raw pixels.
            if (selectorModel.textSize <= 0) {
                label.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.commonui_text_size_h5));
            }
            else {
                label.setTextSize(selectorModel.textSize);
            }
            // Defaults are written back into the shared model, so the first cell resolves them and
            // every later cell, as well as any caller of getData, sees those values.
            if (selectorModel.backgroundRes <= 0) {
                selectorModel.backgroundRes = R.drawable.commonui_gridselector_item_background;
            }
            // mutate gives this cell its own drawable state, so pressing or selecting one cell
            // does not change the background of other cells loaded from the same resource.
            setBackground(ContextCompat.getDrawable(getContext(), selectorModel.backgroundRes).mutate());
            if (selectorModel.textColor == null) {
                selectorModel.textColor = ContextCompat.getColorStateList(getContext(), R.color.commonui_tab_text_selecter_color_default);
            }
            label.setTextColor(selectorModel.textColor);
            if (selectorModel.itemHeight <= 0) {
                selectorModel.itemHeight = getResources().getDimension(R.dimen.commonui_listselector_item_height);
            }
            // Cells inside the GridView carry AbsListView.LayoutParams; only the height is set,
            // and itemHeight is truncated to whole pixels, so 44.7 becomes 44.
            AbsListView.LayoutParams layoutParams = (AbsListView.LayoutParams) getLayoutParams();
            if (layoutParams == null) {
                layoutParams = new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, (int) selectorModel.itemHeight);
            }
            else {
                layoutParams.height = (int) selectorModel.itemHeight;
            }
            setLayoutParams(layoutParams);
            // The label is added once; on recycled cells it is already a child.
            if (indexOfChild(label) < 0) {
                this.addView(label);
            }
        }
    }

    /**
     * Adapter that reads strings straight from the model's data.items, so changes to that list
     * show after notifyDataSetChanged or MtSelectorModel.refresh.
     */
    private class GridViewAdapter extends MtSelectorBaseAdapter {
        MtSelectorModel model;

        @Override
        public Object getItem(int position) {
            return getItemText(position);
        }

        @Override
        void setModel(MtSelectorModel model) {
            this.model = model;
        }

        @Override
        public int getCount() {
            // A missing model, data or items counts as an empty grid.
            if (model == null || model.data == null || model.data.items == null) {
                return 0;
            }
            return model.data.items.size();
        }

        public String getItemText(int position) {
            if (model == null || model.data == null || model.data.items == null) {
                return null;
            }
            // Out-of-range positions give null rather than throwing, and getView turns that into
            // an empty cell.
            if (position < 0 || position >= model.data.items.size()) {
                return null;
            }
            return model.data.items.get(position);
        }

        @Override
        public long getItemId(int position) {
            if (model == null || model.data == null || model.data.items == null) {
                return 0;
            }
            if (position < 0 || position >= model.data.items.size()) {
                return 0;
            }
            // The id is the position itself, so ids do not follow items when the list changes.
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent) {
            // Positions with null text get an empty item, since the grid needs a view for every
            // position.
            if (view == null) {
                // New cells are built with the outer view's context; cells handed back by the grid
                // are rebound instead.
                view = new MtGridSelector.ItemView(MtGridSelector.this.context);
            }
            String text = getItemText(position);
            ((MtGridSelector.ItemView) view).bindText(text == null ? "" : text);
            return view;
        }
    }
}
