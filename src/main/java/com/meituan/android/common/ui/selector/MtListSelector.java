/*
 * Lays out one single-choice ListView per non-null MtSelectorModel side by side. Each list shows
 * its model's item strings and reports clicks to that model's listener as (model index, item
 * position). setData rebuilds all columns and gives each model a ListViewAdapter unless it already
 * carries an adapter. Rows are ItemViews with an optional icon before a label, styled from their
 * model; like MtGridSelector cells, they store their resolved defaults back into the model.
 */
package com.meituan.android.common.ui.selector;

import android.annotation.TargetApi;
import android.content.Context;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.meituan.android.common.ui.R;

import java.util.List;
import java.util.UUID;

/**
 * help you quickly build your list style selectors. this selector can be used
 * in many scenarios.
 */
public class MtListSelector extends LinearLayout {
    private Context context;
    /**
     * The list last accepted by setData, returned as is by getData.
     */
    private List<MtSelectorModel> models;

    public MtListSelector(Context context) {
        this(context, null);
    }

    @TargetApi(21)
    public MtListSelector(Context context, AttributeSet attrs, int defStyle, int defStyleRes) {
        super(context, attrs, defStyle, defStyleRes);
        this.context = context;
        init();
    }

    public MtListSelector(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MtListSelector(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
    }

    /**
     * to set data to your selector.
     */
    public void setData(@Nullable List<MtSelectorModel> models) {
        // Null or empty input leaves the existing columns in place.
        if (models == null || models.size() <= 0) {
            return;
        }
        this.models = models;
        removeAllViews();
        for (int i = 0; i < this.models.size(); i++) {
            if (this.models.get(i) == null) {
                continue;
            }
            final MtSelectorModel model = this.models.get(i);
            final ListView listView = new ListView(this.context);
            if (model.adapter == null) {
                model.adapter = new ListViewAdapter();
            }
            model.adapter.setModel(model);
            listView.setAdapter(model.adapter);
            // Every column is MATCH_PARENT with weight 1, so the width is shared equally: three
            // columns in 900 px get 300 px each.
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            params.weight = 1.0f;
            this.addView(listView, params);
            listView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
            // i counts null entries too, so with models [a, null, b], clicks in b's column report
            // 2 as the first argument.
            final int position = i;
            // The listener captures this column's model and list view and reads itemClickListener
            // at click time, so a listener set on the model later still fires.
            listView.setOnItemClickListener(new ListView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                    listView.requestFocusFromTouch();
                    listView.setSelection(pos);
                    if (model.itemClickListener != null) {
                        model.itemClickListener.onItemSelected(position, pos);
                    }
                }
            });
        }
    }

    /**
     * get current data
     */
    public List<MtSelectorModel> getData() {
        return models;
    }

    /**
     * view holders
     */
    private class ItemView extends LinearLayout {
        private TextView label;
        private ImageView icon;

        private MtSelectorModel model;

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
            if (icon != null) {
                icon.setSelected(selected);
            }
        }

        void bind(@Nullable MtSelectorModel model, @Nullable CharSequence text) {
            // A null model or text leaves the row as it was.
            if (model == null || text == null) {
                return;
            }
            this.model = model;
            // The icon is added only when showIcon is set and the icon is not yet a child, which
            // places it before the label on a fresh row.
            if (this.model.showIcon) {
                if (icon == null) {
                    icon = new ImageView(getContext());
                }
                icon.setScaleType(ImageView.ScaleType.CENTER);
                icon.setBackgroundResource(R.drawable.commonui_listselector_item_icon);

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                if (indexOfChild(icon) < 0) {
                    params.setMargins(0, 0, 0, 0);
                    this.addView(icon, params);
                }
            }
            if (label == null) {
                label = new TextView(getContext());
                label.setSingleLine(true);
                label.setEllipsize(TextUtils.TruncateAt.END);
                label.setId(UUID.randomUUID().hashCode());
                label.setGravity(Gravity.CENTER);
            }
            label.setText(text);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // Added once; recycled rows already hold the label.
            if (indexOfChild(label) < 0) {
                this.addView(label, params);
            }
            // A positive textSize is read in sp by setTextSize(float), while the fallback
            // dimension is set in pixels.
            if (this.model.textSize <= 0) {
                label.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.commonui_text_size_h5));
            }
            else {
                label.setTextSize(this.model.textSize);
            }
            // Defaults are stored on the model, so all rows of this column share them after the
            // first bind.
            if (this.model.backgroundRes <= 0) {
                this.model.backgroundRes = R.drawable.commonui_listselector_item_layered1_background;
            }
            // mutate keeps state changes of this row's background from reaching other rows built
            // from the same resource.
            setBackground(ContextCompat.getDrawable(getContext(), this.model.backgroundRes).mutate());
            if (this.model.textColor == null) {
                this.model.textColor = ContextCompat.getColorStateList(getContext(), R.color.commonui_tab_text_selecter_color_default);
            }
            label.setTextColor(this.model.textColor);
            if (this.model.itemHeight <= 0) {
                this.model.itemHeight = getResources().getDimension(R.dimen.commonui_listselector_item_height);
            }
            // Rows live in a ListView, so their params are AbsListView.LayoutParams; itemHeight is
            // truncated to whole pixels.
            AbsListView.LayoutParams layoutParams = (AbsListView.LayoutParams) getLayoutParams();
            if (layoutParams == null) {
                layoutParams = new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, (int) this.model.itemHeight);
            }
            else {
                layoutParams.height = (int) this.model.itemHeight;
            }
            setLayoutParams(layoutParams);
        }
    }

    /**
     * Adapter over the model's data.items that keeps no copy, so edits to that list appear after
     * notifyDataSetChanged or MtSelectorModel.refresh.
     */
    private class ListViewAdapter extends MtSelectorBaseAdapter {
        private MtSelectorModel model = null;

        @Override
        public Object getItem(int position) {
            return getItemText(position);
        }

        @Override
        void setModel(@Nullable MtSelectorModel model) {
            this.model = model;
        }

        @Override
        public int getCount() {
            // A missing model, data or items counts as no rows.
            if (model == null || model.data == null || model.data.items == null) {
                return 0;
            }
            return model.data.items.size();
        }

        public String getItemText(int position) {
            if (model == null || model.data == null || model.data.items == null) {
                return null;
            }
            // Positions outside items give null, which getView shows as an empty row.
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
            // The id is the position, so it does not follow an item that moves in the list.
            return position;
        }

        @Override
        public View getView(final int position, View view, final ViewGroup parent) {
            // Positions with null text get an empty row, since the list needs a view for every
            // position.
            if (view == null) {
                // Rows handed back by the ListView are rebound instead of rebuilt.
                view = new MtListSelector.ItemView(MtListSelector.this.context);
            }
            String text = getItemText(position);
            ((MtListSelector.ItemView) view).bind(model, text == null ? "" : text);
            return view;
        }
    }
}
