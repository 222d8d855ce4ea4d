/*
 * Builds debug-settings rows and controls in code inside one LinearLayout, inflating each piece
 * from DebugResourceProxy layout and view ids. The row-level methods (addBtnContainer2,
 * addItemView2, addSectionTitleView2) append to the container field, and each returns early with a
 * warning when MtNaviManager reports no debug environment. The control-level methods add to
 * whatever ViewGroup the caller passes, typically the FlexboxLayout returned by addBtnContainer2,
 * and skip that check. Every toggle overload ends in addToggleButton, and ToggleBtnConfig decides
 * minimum sizing and the initial notification. addSeekBar hands back a SeekBarViewHolder and
 * reports live and committed progress through SimpleSeekBarListener.
 */
package com.meituan.sankuai.navisdk_ui.utils.debugger;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.Nullable;

import com.google.android.flexbox.FlexboxLayout;
import com.meituan.sankuai.navisdk.place.DebugResourceProxy;
import com.meituan.sankuai.navisdk.shadow.MtNaviManager;
import com.meituan.sankuai.navisdk.shadow.proxy.LoganProxy;

public class AndyItemViewHelper {
    private static final String TAG = "AndyItemViewHelper";

    /**
     * Target of every row-level method, and the Context source for the text views built in code;
     * clearContainer empties it.
     */
    private final LinearLayout container;
    private final LayoutInflater inflater;

    public AndyItemViewHelper(LinearLayout container, LayoutInflater inflater) {
        this.container = container;
        this.inflater = inflater;
    }

    /**
     * Searches the parent's subtree when there is a parent, otherwise the group's own subtree. A
     * group that sits directly under a row root therefore finds that row's title. Returns null for
     * null input or when no view carries the title id.
     */
    @Nullable
    public static TextView findItemTitle(ViewGroup viewGroup) {
        if (viewGroup == null) {
            return null;
        }
        ViewGroup parentV = viewGroup;
        if (viewGroup.getParent() != null) {
            parentV = (ViewGroup) viewGroup.getParent();
        }
        return parentV.findViewById(DebugResourceProxy.ViewId.andyutil_setting_config_item_title);
    }

    /**
     * Inflating with attachToRoot false applies the parent's layout params without attaching, so
     * the single explicit addView is the only attach. The flag clears both the TextView and View
     * minimums so the button can shrink to its text.
     */
    public Button addButton(ViewGroup viewGroup, String text, View.OnClickListener listener, boolean isNeedMinSize) {
        Button btn = (Button) inflater.inflate(DebugResourceProxy.LayoutId.andyutil_layout_setting_btn, viewGroup, false);
        btn.setText(text);
        if (isNeedMinSize) {
            btn.setMinWidth(0);
            btn.setMinimumWidth(0);
            btn.setMinHeight(0);
            btn.setMinimumHeight(0);
        }
        btn.setOnClickListener(listener);
        viewGroup.addView(btn);
        return btn;
    }

    /**
     * Returns null when there is no debug environment, so callers must check the result before
     * adding buttons to it. The row's toggle shows or hides the returned FlexboxLayout and then
     * forwards the change to checkedListener, which may be null.
     */
    public FlexboxLayout addBtnContainer2(String marginTitle, boolean checkDefault,boolean isShowDivider, boolean isNeedMinSize,
                                          @Nullable CompoundButton.OnCheckedChangeListener checkedListener) {
        if (!MtNaviManager.getInstance().hasDebugEnv()) {
            LoganProxy.w("Shadow-MtNavi-AndyItemViewHelper addBtnContainer() called hasNoDebugEnv return", 3);
            return null;
        }

        ViewGroup viewGroup = (ViewGroup) inflater.inflate(DebugResourceProxy.LayoutId.andyutil_layout_setting_btn_container, container, false);
        final TextView tvTitle = viewGroup.findViewById(DebugResourceProxy.ViewId.andyutil_setting_config_item_title);
        // The divider is only ever hidden here; with the flag true it keeps whatever visibility
        // the layout gives it.
        if (!isShowDivider) {
            View divView = viewGroup.findViewById(DebugResourceProxy.ViewId.andyutil_setting_config_item_div);
            divView.setVisibility(View.GONE);
        }

        final FlexboxLayout flexboxLayout = viewGroup.findViewById(DebugResourceProxy.ViewId.fl_andyutil_setting_config_container);
        if (TextUtils.isEmpty(marginTitle)) {
            tvTitle.setVisibility(View.GONE);
        } else {
            tvTitle.setText(marginTitle);
        }
        ToggleButton switchBtn = viewGroup.findViewById(DebugResourceProxy.ViewId.switch_andyutil_setting_config_btn);
        if (isNeedMinSize) {
            switchBtn.setMinWidth(0);
            switchBtn.setMinimumWidth(0);
            switchBtn.setMinHeight(0);
            switchBtn.setMinimumHeight(0);
        }
        switchBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                flexboxLayout.setVisibility(isChecked ? View.VISIBLE : View.GONE);
                if (checkedListener != null) {
                    checkedListener.onCheckedChanged(buttonView, isChecked);
                }
            }
        });
        // The row is attached before setChecked. setChecked notifies only when the state actually
        // changes, so if checkDefault matches the inflated state no callback fires and the flexbox
        // keeps its layout visibility.
        container.addView(viewGroup);
        switchBtn.setChecked(checkDefault);
        return flexboxLayout;
    }

    /**
     * isSelected is unboxed by setChecked, so it must not be null. When isNeedTrigger2Start is
     * true, listener must be non-null.
     */
    public CheckBox addCheckBox(ViewGroup viewGroup, String text, Boolean isSelected,
                                  CompoundButton.OnCheckedChangeListener listener, boolean isNeedMinSize,
                                  boolean isNeedTrigger2Start) {
        CheckBox checkBox = (CheckBox) inflater.inflate(DebugResourceProxy.LayoutId.andyutil_layout_setting_checkbox, viewGroup, false);
        // OR-ing START keeps the layout's existing gravity bits, such as vertical centering, and
        // adds start alignment.
        checkBox.setGravity(checkBox.getGravity() | Gravity.START);
        checkBox.setText(text);
        checkBox.setChecked(isSelected);
        if (isNeedMinSize) {
            checkBox.setMinWidth(0);
            checkBox.setMinimumWidth(0);
            checkBox.setMinHeight(0);
            checkBox.setMinimumHeight(0);
        }
        checkBox.setOnCheckedChangeListener(listener);
        viewGroup.addView(checkBox);
        // setChecked ran before the listener was set, so it produced no callback; this direct call
        // lets the caller react once to the initial value.
        if (isNeedTrigger2Start) {
            listener.onCheckedChanged(checkBox, isSelected);
        }
        return checkBox;
    }

    /**
     * Plain EditText built from the target group's own Context, with no sizing, colour or text
     * applied.
     */
    public EditText addEditText(ViewGroup viewGroup) {
        EditText editView = new EditText(viewGroup.getContext());
        viewGroup.addView(editView);
        return editView;
    }

    /**
     * Uses the container's Context, not the target group's. A heightDp of zero or less leaves the
     * height to the layout.
     */
    public EditText addSizedEditText(ViewGroup viewGroup, CharSequence text, float heightDp) {
        EditText editView = new EditText(container.getContext());
        if (!TextUtils.isEmpty(text)) {
            editView.setText(text);
        }
        // Auto-sizing needs API 26. On older devices the text keeps its default size.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            editView.setAutoSizeTextTypeWithDefaults(EditText.AUTO_SIZE_TEXT_TYPE_UNIFORM);
            // Uniform auto-size between 3 and 500 dip in 1 dip steps, so the text scales to fill
            // the given height.
            editView.setAutoSizeTextTypeUniformWithConfiguration(3, 500, 1, TypedValue.COMPLEX_UNIT_DIP);
        }
        // A very large line cap combined with END ellipsizing means the text is effectively cut
        // only by the view's height.
        editView.setMaxLines(1000);
        editView.setEllipsize(TextUtils.TruncateAt.END);
        if (heightDp > 0) {
            editView.setHeight(dpToPx(container.getContext(), heightDp));
        }
        editView.setTextColor(Color.parseColor("#ff000000"));
        viewGroup.addView(editView);
        return editView;
    }

    /**
     * Only a Boolean value produces a row; any other type, or a null value, adds nothing and gives
     * no warning.
     */
    public <T> void addItemView2(final BaseSettingItem<T> baseSettingItem) {
        if (!MtNaviManager.getInstance().hasDebugEnv()) {
            LoganProxy.w("Shadow-MtNavi-AndyItemViewHelper addItemView() called hasNoDebugEnv return", 3);
            return;
        }
        if (baseSettingItem.getValue() instanceof Boolean) {
            ViewGroup viewGroup = (ViewGroup) inflater.inflate(DebugResourceProxy.LayoutId.andyutil_layout_setting_bool_config_item, container, false);
            final TextView tvTitle = viewGroup.findViewById(DebugResourceProxy.ViewId.andyutil_setting_config_item_title);
            final TextView tvDesc = viewGroup.findViewById(DebugResourceProxy.ViewId.andyutil_setting_config_item_desc);
            final Switch switchButton = viewGroup.findViewById(DebugResourceProxy.ViewId.andyutil_setting_config_item_switch);
            tvTitle.setText(baseSettingItem.getTitle());
            tvDesc.setText(baseSettingItem.getDescription());
            // The switch is set before its listener is attached, so the initial value does not
            // invoke onValueChange.
            switchButton.setChecked((Boolean) baseSettingItem.getValue());
            switchButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (baseSettingItem.getOnValueChange() != null) {
                        // Passing tvDesc lets the callback rewrite the description. The cast back
                        // to T only holds because this branch requires a Boolean value.
                        baseSettingItem.getOnValueChange().onValueChanged(tvDesc, (T)(Boolean) isChecked);
                    }
                }
            });
            container.addView(viewGroup);
        }
    }

    /**
     * Adds a section header row. Only a non-empty subTitle is shown; an empty or null one is
     * hidden.
     */
    public void addSectionTitleView2(String title, String subTitle) {
        if (!MtNaviManager.getInstance().hasDebugEnv()) {
            LoganProxy.w("Shadow-MtNavi-AndyItemViewHelper addSectionTitleView() called hasNoDebugEnv return", 3);
            return;
        }
        ViewGroup viewGroup = (ViewGroup) inflater.inflate(DebugResourceProxy.LayoutId.andyutil_layout_setting_section_title, container, false);
        TextView textView = viewGroup.findViewById(DebugResourceProxy.ViewId.tv_andyutil_setting_section_title);
        textView.setText(title);
        TextView subTitleTV = viewGroup.findViewById(DebugResourceProxy.ViewId.tv_andyutil_setting_section_sub_title);
        if (TextUtils.isEmpty(subTitle)) {
            subTitleTV.setVisibility(View.GONE);
        } else {
            subTitleTV.setText(subTitle);
            // Visibility is set explicitly, so the subtitle shows even if the layout hides it by
            // default.
            subTitleTV.setVisibility(View.VISIBLE);
        }
        container.addView(viewGroup);
    }

    /**
     * step must be positive for the buttons to move the bar in their own direction. The holder
     * exposes the inflated views so the caller can update the titles later.
     */
    public SeekBarViewHolder addSeekBar(ViewGroup target, final String label, final int min, final int max, final int step,final int defaultProgress,
                                             final SimpleSeekBarListener seekBarListener) {
        View seekView = inflater.inflate(DebugResourceProxy.LayoutId.andyutil_layout_setting_slider, target, false);
        final TextView tvTitle = seekView.findViewById(DebugResourceProxy.ViewId.andyutil_setting_seekbar_tv);
        final TextView tvTitle2 = seekView.findViewById(DebugResourceProxy.ViewId.andyutil_setting_seekbar_tv2);
        final SeekBar sbView = seekView.findViewById(DebugResourceProxy.ViewId.andyutil_setting_seekbar);
        final SeekBarViewHolder viewHolder = new SeekBarViewHolder();
        viewHolder.container = (ViewGroup) seekView;
        viewHolder.title = tvTitle;
        viewHolder.subTitle = tvTitle2;
        viewHolder.seekBar = sbView;

        // setMin needs API 26. On older devices the bar itself still starts at 0, but the left
        // button's bound still uses min.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            sbView.setMin(min);
        }
        // max is set before progress so the default is not clamped to the old maximum. With max
        // 200 and default 150, setting progress first would clamp to 100.
        sbView.setMax(max);
        // The listener is not attached yet, so the default progress reaches neither callback.
        sbView.setProgress(defaultProgress);
        tvTitle.setText(label + " : " + defaultProgress);
        sbView.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,  boolean isUser) {
                tvTitle.setText(label + " : " + progress);
                seekBarListener.onProgressChanged(seekBar, progress, isUser);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Releasing a drag commits the bar's current value and always reports isUser as
                // true.
                seekBarListener.onProgressCommitted(seekBar, seekBar.getProgress(), true);
            }
        });

        // Step buttons move the progress by one step and commit the new value
        View leftBtn = seekView.findViewById(DebugResourceProxy.ViewId.andyutil_setting_seekbar_btn_1);
        leftBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The step is applied only when the result stays at or above min. With min 0,
                // step 5 and progress 5, the result 0 equals min, so the bar moves to 0.
                if (sbView.getProgress() - step >= min) {
                    int newProgress = sbView.getProgress() - step;
                    sbView.setProgress(newProgress);
                    seekBarListener.onProgressCommitted(sbView, newProgress, true);
                }
            }
        });
        View rightBtn = seekView.findViewById(DebugResourceProxy.ViewId.andyutil_setting_seekbar_btn_2);
        rightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bound is inclusive here as well. With max 100, step 5 and progress 95, the
                // result 100 equals max, so the bar moves to 100.
                if (sbView.getProgress() + step <= sbView.getMax()) {
                    int newProgress = sbView.getProgress() + step;
                    sbView.setProgress(newProgress);
                    seekBarListener.onProgressCommitted(sbView, newProgress, true);
                }
            }
        });
        target.addView(seekView);
        sbView.postInvalidate();
        return viewHolder;
    }

    /**
     * Mirrors addSizedEditText but produces a read-only TextView. The auto-size constant is
     * reached through EditText because it is inherited from TextView.
     */
    public TextView addTextView(ViewGroup viewGroup, CharSequence text, float heightDp) {
        TextView textView = new TextView(container.getContext());
        if (!TextUtils.isEmpty(text)) {
            textView.setText(text);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            textView.setAutoSizeTextTypeWithDefaults(EditText.AUTO_SIZE_TEXT_TYPE_UNIFORM);
            textView.setAutoSizeTextTypeUniformWithConfiguration(3, 500, 1, TypedValue.COMPLEX_UNIT_DIP);
        }
        textView.setMaxLines(1000);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        if (heightDp > 0) {
            textView.setHeight(dpToPx(container.getContext(), heightDp));
        }
        textView.setTextColor(Color.parseColor("#ff000000"));
        viewGroup.addView(textView);
        return textView;
    }

    /**
     * Both labels are set before setChecked so the checked-state sync shows the correct one. isOn
     * must not be null, and listener must be non-null when isNeedTrigger2Start is true.
     */
    public ToggleButton addToggleButton(ViewGroup target, String textOn,
                                          String textOff, Boolean isOn,
                                          CompoundButton.OnCheckedChangeListener listener, boolean isNeedMinSize,
                                          boolean isNeedTrigger2Start) {
        ToggleButton button = (ToggleButton) inflater.inflate(DebugResourceProxy.LayoutId.andyutil_layout_setting_togglebtn, target, false);
        button.setGravity(button.getGravity() | Gravity.START);
        button.setTextOn(textOn);
        button.setTextOff(textOff);
        button.setChecked(isOn);


        if (isNeedMinSize) {
            button.setMinWidth(0);
            button.setMinimumWidth(0);
            button.setMinHeight(0);
            button.setMinimumHeight(0);
        }
        button.setOnCheckedChangeListener(listener);
        target.addView(button);
        // As in addCheckBox, the initial setChecked ran before the listener existed, so this call
        // delivers the starting state once.
        if (isNeedTrigger2Start) {
            listener.onCheckedChanged(button, isOn);
        }
        return button;
    }

    /**
     * Adding 0.5 before truncating rounds to the nearest pixel. At density 2.75, 10 dp gives 27.5
     * + 0.5 = 28 px.
     */
    public int dpToPx(Context context, float dpValue) {
        if (context != null && context.getResources() != null) {
            final float scale = context.getResources().getDisplayMetrics().density;
            return (int) (dpValue * scale + 0.5f);
        }
        // Without a Context or its resources, the dp value is simply truncated as if the density
        // were 1.
        return (int) dpValue;
    }

    /**
     * Returns the emptied container so the caller can start adding views again straight away.
     */
    public LinearLayout clearContainer() {
        container.removeAllViews();
        return container;
    }

    /**
     * Always clears the button's minimum sizes.
     */
    public Button addDefaultButton(ViewGroup viewGroup, String text, View.OnClickListener listener) {
        return addButton(viewGroup, text, listener, true);
    }

    public CheckBox addDefaultCheckBox(ViewGroup viewGroup, String text, Boolean isSelected,
                                        CompoundButton.OnCheckedChangeListener listener) {
        // Clears the minimum sizes and does not report the initial state.
        return addCheckBox(viewGroup, text, isSelected, listener, true, false);
    }

     /**
      * The prefix gets " ON" and " OFF" appended, so "Grid" yields "Grid ON" and "Grid OFF". Sizes
      * are minimized and no initial callback is made.
      */
     public ToggleButton addDefaultToggleButton(ViewGroup target, String textOnPrefix,
                                                   Boolean isOn,
                                                   CompoundButton.OnCheckedChangeListener listener) {
        return addToggleButton(target, textOnPrefix + " ON", textOnPrefix + " OFF", isOn, listener, true, false);
    }

     /**
      * Despite its name, textOffPrefix builds both labels. No initial callback is made.
      */
     public ToggleButton addToggleButtonWithMinSize(ViewGroup target, String textOffPrefix,
                                                       Boolean isOn,
                                                       CompoundButton.OnCheckedChangeListener listener, boolean isNeedMinSize) {
        return addToggleButton(target, textOffPrefix + " ON", textOffPrefix + " OFF", isOn, listener, isNeedMinSize, false);
    }

     /**
      * Same suffixing as addDefaultToggleButton, but the sizing and the initial notification come
      * from toggleBtnConfig.
      */
     public ToggleButton addLabeledToggleButton(ViewGroup target, String textPrefix,
                                                   Boolean isOn,
                                                   ToggleBtnConfig toggleBtnConfig,
                                                   CompoundButton.OnCheckedChangeListener listener) {
        return addToggleButtonWithConfig(target, textPrefix + " ON", textPrefix + " OFF", isOn, toggleBtnConfig, listener);
    }

     public ToggleButton addToggleButtonWithTexts(ViewGroup target, String textOn,
                                                   String textOff, Boolean isOn,
                                                   CompoundButton.OnCheckedChangeListener listener) {
        return addToggleButton(target, textOn, textOff, isOn, listener, true, false);
    }

     public ToggleButton addToggleButtonWithConfig(ViewGroup target, String textOn,
                                                   String textOff, Boolean isOn, ToggleBtnConfig toggleBtnConfig,
                                                   CompoundButton.OnCheckedChangeListener listener) {
        // A null config means minimized size and no initial callback. This differs from a default
        // ToggleBtnConfig, which sets both flags true and so also notifies on init.
        return addToggleButton(target, textOn, textOff, isOn, listener, toggleBtnConfig == null || toggleBtnConfig.isApplyMinSize(), toggleBtnConfig != null && toggleBtnConfig.isNotifyOnInit());
    }

     public LayoutInflater getInflater() {
        return inflater;
    }

     public LinearLayout getContainer() {
        return container;
    }

     /**
      * Both flags default to true, whether built with the no-arg constructor or with Builder.
      */
     public static class ToggleBtnConfig {
        private boolean notifyOnInit = true;
        private boolean applyMinSize = true;

         public ToggleBtnConfig() {
        }

         public ToggleBtnConfig(boolean notifyOnInit, boolean applyMinSize) {
            this.notifyOnInit = notifyOnInit;
            this.applyMinSize = applyMinSize;
        }

         /**
          * Equivalent to calling builder.build().
          */
         public static ToggleBtnConfig fromBuilder(Builder builder) {
            return builder.build();
        }

         public boolean isNotifyOnInit() {
            return notifyOnInit;
        }

         public boolean isApplyMinSize() {
            return applyMinSize;
        }

         public void setNotifyOnInit(boolean notifyOnInit) {
            this.notifyOnInit = notifyOnInit;
        }

         public void setApplyMinSize(boolean applyMinSize) {
            this.applyMinSize = applyMinSize;
        }

         /**
          * Starts with both flags true and returns itself from each setter so calls can be
          * chained.
          */
         public  static class Builder {
            private boolean notifyOnInit = true;
            private boolean applyMinSize = true;

             public ToggleBtnConfig build() {
                return new ToggleBtnConfig(notifyOnInit, applyMinSize);
            }

             public Builder setNotifyOnInit(boolean notifyOnInit) {
                this.notifyOnInit = notifyOnInit;
                return this;
            }

             public Builder setApplyMinSize(boolean applyMinSize) {
                this.applyMinSize = applyMinSize;
                return this;
            }
        }
    }

    /**
     * onProgressChanged fires on every change, whether dragged or programmatic.
     * onProgressCommitted fires on drag release and on each step-button click, always with isUser
     * true.
     */
    public interface SimpleSeekBarListener {
        void onProgressChanged(SeekBar seekBar, int progress, boolean isUser);

        void onProgressCommitted(SeekBar seekBar, int progress, boolean isUser);
    }

    /**
     * The fields are filled by addSeekBar. The helper itself never writes to subTitle.
     */
    public static class SeekBarViewHolder {
         public ViewGroup container;
         public TextView title;
         public TextView subTitle;
         public SeekBar seekBar;
    }

    /**
     * Fluent setters return this so an item can be built in one expression. addItemView2 reads
     * title, description, value and onValueChange.
     */
    public static   class BaseSettingItem<T> {
        private String title;
        private String description;
        private boolean enabled;
        private OnValueChange<T> onValueChange;
        private T value;

        public String getDescription() {
            return description;
        }

        public OnValueChange<T> getOnValueChange() {
            return onValueChange;
        }

        public String getTitle() {
            return title;
        }

        public T getValue() {
            return value;
        }

        public boolean isEnabled() {
            return enabled;
        }

        public BaseSettingItem<T> setEnabled(boolean enabled) {
            this.enabled = enabled;
            return this;
        }

        public BaseSettingItem<T> setDescription(String description) {
            this.description = description;
            return this;
        }

        public BaseSettingItem<T> setOnValueChange(OnValueChange<T> onValueChange) {
            this.onValueChange = onValueChange;
            return this;
        }

        public BaseSettingItem<T> setTitle(String title) {
            this.title = title;
            return this;
        }

        public BaseSettingItem<T> setValue(T value) {
            this.value = value;
            return this;
        }
    }

    /**
     * Receives the row's description TextView along with the new value.
     */
    public interface OnValueChange<T> {

        void onValueChanged(TextView tvDesc, T newValue);
    }
}
