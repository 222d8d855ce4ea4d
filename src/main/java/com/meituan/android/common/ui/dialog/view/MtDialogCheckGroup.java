/*
 * Shows a list of check-box rows for a choice dialog and keeps each option's checked flag in step
 * with the clicked row. setOptionWrapper copies a caller's options into the group's own wrapper
 * and only then attaches the adapter, so no rows appear before that call. A click on an enabled
 * group either toggles that row in multi-choice mode or moves the single check to the clicked row,
 * then notifies the change listener. The list's height is capped at 264dp.
 */
package com.meituan.android.common.ui.dialog.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.meituan.android.common.ui.R;
import com.meituan.android.common.ui.dialog.model.MtDialogOption;
import com.meituan.android.common.ui.dialog.model.MtDialogOptionWrapper;
import com.meituan.android.common.ui.utils.UIUtil;

import java.util.List;

public class MtDialogCheckGroup extends ListView implements AdapterView.OnItemClickListener {
    private MtDialogOptionWrapper optionWrapper;
    private OptionsAdapter optionsAdapter;
    private OnChangeListener changeListener;
    private Context context;

    public MtDialogCheckGroup(Context context) {
        super(context);
        this.context = context;
        this.setDivider(new ColorDrawable(Color.TRANSPARENT));
        this.setDividerHeight(UIUtil.dp2px(context, 12.0F));
        this.setOnItemClickListener(this);
        this.setVerticalScrollBarEnabled(false);
        // The adapter holds this wrapper's own list, and copyFrom refills that same list in place,
        // so the adapter never needs to be rebuilt.
        optionWrapper = new MtDialogOptionWrapper();
        optionsAdapter = new OptionsAdapter(optionWrapper.getOptions());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // AT_MOST with 264dp lets the list shrink to fit its rows but never grow past that height;
        // the parent's height spec is ignored.
        super.onMeasure(widthMeasureSpec, MeasureSpec
                .makeMeasureSpec(UIUtil.dp2px(context, 264.0F), MeasureSpec.AT_MOST));
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {

        // A disabled wrapper ignores the click completely, and the listener is not called either.
        if (!optionWrapper.isEnabled()) {
            return;
        }

        if (optionWrapper.isMultiChoice()) {
            toggleItem(view, position);
        } else {
            selectSingleItem(parent, view, position);
        }

        // The listener runs after both the model and the check box have changed, so it sees the
        // new state.
        if (changeListener != null) {
            changeListener.onOptionChanged(parent, view, position);
        }
    }

    private void selectSingleItem(AdapterView<?> parent, View view, int position) {

        // The loop runs over all options, not just the visible children; getChildAt(i -
        // firstPosition) returns null for rows off screen, and then only the model is updated.
        int childCount = optionWrapper.getOptions().size();
        int firstPosition = parent.getFirstVisiblePosition();
        boolean selected = false;
        View child = null;
        CheckBox checkBox = null;

        // Checks the clicked option if it is unchecked, and stops at the first other checked
        // option after unchecking it. Example with four options, 1 checked, click on 3: i=0 does
        // nothing, i=1 is unchecked and the loop breaks before 3, so selected stays false and the
        // fallback below checks 3.
        for (int i = 0; i < childCount; i++) {
            child = parent.getChildAt(i - firstPosition);
            checkBox = child == null ? null : (CheckBox) child.findViewById(R.id.checkbox);
            boolean isChecked = optionWrapper.getOption(i).isChecked();
            if (i == position && !isChecked) {
                if (checkBox != null) {
                    checkBox.setChecked(true);
                }
                optionWrapper.getOption(i).setChecked(true);
                selected = true;
            } else if (i != position && isChecked) {
                if (checkBox != null) {
                    checkBox.setChecked(false);
                }
                optionWrapper.getOption(i).setChecked(false);
                break;
            }
        }

        // 防止选中的item被重复点击而取消选中
        if (!selected) {
            // Also reached when the loop broke before the clicked index, as in the trace above, so
            // this step is what checks a row below the old selection.
            CheckBox c = (CheckBox) view.findViewById(R.id.checkbox);
            c.setChecked(true);
            optionWrapper.getOption(position).setChecked(true);
        }
    }

    private void toggleItem(View view, int position) {
        // The flipped state of the row's check box is copied into the model, so the box rather
        // than the stored flag decides the new value.
        CheckBox c = (CheckBox) view.findViewById(R.id.checkbox);
        c.setChecked(!c.isChecked());
        optionWrapper.getOption(position).setChecked(c.isChecked());
    }

    /**
     * A null wrapper is ignored and the current options stay.
     */
    public void setOptionWrapper(MtDialogOptionWrapper optionWrapper) {
        if (optionWrapper == null) {
            return;
        }
        this.optionWrapper.copyFrom(optionWrapper);
        // Attaching the adapter after the copy makes the list read the refreshed options; a later
        // call attaches the same adapter again.
        this.setAdapter(optionsAdapter);
    }

    /**
     * @param changeListener the changeListener to set
     */
    public void setOnChangeListener(OnChangeListener changeListener) {
        this.changeListener = changeListener;
    }

    public interface OnChangeListener {
        public void onOptionChanged(AdapterView<?> parent, View view, int position);
    }

    /**
     * Caches the check box and text views, looked up once per inflated row.
     */
    private class ViewHolder {
        CheckBox checkBox;
        TextView textView;

        public ViewHolder(View view) {
            checkBox = (CheckBox) view.findViewById(R.id.checkbox);
            textView = (TextView) view.findViewById(R.id.text);
        }
    }

    public class OptionsAdapter extends BaseAdapter {

        List<MtDialogOption> options;

        public OptionsAdapter(List<MtDialogOption> options) {
            this.options = options;
        }

        @Override
        public int getCount() {
            return options.size();
        }

        @Override
        public Object getItem(int index) {
            return options.get(index);
        }

        @Override
        public long getItemId(int index) {
            return index;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder h = null;

            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(context);
                // Passing the parent with attachToRoot false applies the row layout's own layout
                // params without adding the row yet.
                convertView = inflater.inflate(R.layout.commonui_dialog_list_view, parent, false);
                h = new ViewHolder(convertView);
                convertView.setTag(h);
            } else {
                h = (ViewHolder) convertView.getTag();
            }

            MtDialogOption option = options.get(position);
            // Both views are set on every bind because a recycled row still shows the previous
            // option's state.
            h.checkBox.setChecked(option.isChecked());
            h.textView.setText(option.getText());

            return convertView;
        }
    }
}
