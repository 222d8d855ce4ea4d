/*
 * Builds debug-settings rows from code by inflating layouts or creating widgets, then appending
 * them to the LinearLayout given at construction or to a parent group the caller passes in. The
 * row builders (addItemView3, addSectionTitleView3, addBtnContainer) first ask MtNaviManager for a
 * debug environment, and log and return when there is none. The single-widget builders skip that
 * check. addBtnContainer returns a FlexboxLayout that callers fill with addButton, addCheckBox,
 * addToggleButton and the like, and the short wrappers fix the compact-size and notify flags.
 * Widget builders set the initial state before attaching the listener, so setup fires no callback
 * unless notifyCheckNow calls the listener directly.
 */
package com.sankuai.andyutil.viewutil.java;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.util.DisplayMetrics;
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
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.Nullable;

import com.google.android.flexbox.FlexboxLayout;
import com.meituan.sankuai.navisdk.place.DebugResourceProxy.LayoutId;
import com.meituan.sankuai.navisdk.place.DebugResourceProxy.ViewId;
import com.meituan.sankuai.navisdk.shadow.MtNaviManager;
import com.meituan.sankuai.navisdk.shadow.proxy.ColorUtilsProxy;
import com.meituan.sankuai.navisdk.shadow.proxy.LoganProxy;

public class AndyItemViewHelper {
    private static final String TAG = "AndyItemViewHelper";
    private final LayoutInflater inflater;
    /**
     * inflater backs every layout-based widget. container is the target of the row builders and
     * also supplies the Context for addTextView and addAutoSizeEditText.
     */
    private final LinearLayout container;

    public AndyItemViewHelper(LinearLayout container, LayoutInflater inflater) {
        this.container = container;
        this.inflater = inflater;
    }

    /**
     * Adds a row only when the item's value is a Boolean, so any other type, or a null value, adds
     * nothing. The listener is looked up on each toggle, so one set on the item after the row
     * exists is still used, and it gets the row's description view so it can rewrite it.
     */
    @SuppressWarnings("unchecked")
    public <T> void addItemView3(final BaseSettingItem<T> item) {
        if (!MtNaviManager.getInstance().hasDebugEnv()) {
            LoganProxy.w("Shadow-MtNavi-AndyItemViewHelper addItemView() called hasNoDebugEnv return", 3);
            return;
        }

        if (item.getValue() instanceof Boolean) {
            // Inflating against container with attachToRoot false gives the row the container's
            // layout params without attaching it; it is added at the end once fully wired.
            ViewGroup itemView = (ViewGroup) inflater.inflate(
                    LayoutId.andyutil_layout_setting_bool_config_item, container, false);

            TextView title = itemView.findViewById(ViewId.andyutil_setting_config_item_title);
            final TextView desc = itemView.findViewById(ViewId.andyutil_setting_config_item_desc);
            Switch switchView = itemView.findViewById(ViewId.andyutil_setting_config_item_switch);

            title.setText(item.getTitle());
            desc.setText(item.getDesc());
            // The state is set before the switch listener exists, so building the row triggers no
            // onValueChanged.
            switchView.setChecked((Boolean) item.getValue());

            switchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (item.getListener() != null) {
                        // value is known to be a Boolean here
                        item.getListener().onValueChanged(desc, (T) (Boolean) isChecked);
                    }
                }
            });

            container.addView(itemView);
        }

    }

    public void addSectionTitleView3(String title, String subTitle) {
        if (!MtNaviManager.getInstance().hasDebugEnv()) {
            LoganProxy.w("Shadow-MtNavi-AndyItemViewHelper addSectionTitleView() called hasNoDebugEnv return", 3);
            return;
        }

        ViewGroup itemView = (ViewGroup) inflater.inflate(
                LayoutId.andyutil_layout_setting_section_title, container, false);

        TextView tvTitle = itemView.findViewById(ViewId.tv_andyutil_setting_section_title);
        tvTitle.setText(title);
        TextView tvSubTitle = itemView.findViewById(ViewId.tv_andyutil_setting_section_sub_title);
        // A null or empty subtitle is GONE so it takes no space; otherwise it is set VISIBLE
        // explicitly.
        if (TextUtils.isEmpty(subTitle)) {
            tvSubTitle.setVisibility(View.GONE);
        } else {
            tvSubTitle.setText(subTitle);
            tvSubTitle.setVisibility(View.VISIBLE);
        }

        container.addView(itemView);
    }

    /**
     * Searches from the parent of the given group when there is one, so a title that is a sibling
     * of parentView, not inside it, is found too; with no parent it searches parentView itself.
     * Returns the first view with the config-item title id, or null when parentView is null or
     * none matches.
     */
    @Nullable
    public static TextView findTitleView(ViewGroup parentView) {
        if (parentView == null) {
            return null;
        }

        ViewGroup viewGroupAdd;
        if (parentView.getParent() != null) {
            viewGroupAdd = (ViewGroup) parentView.getParent();
        } else {
            viewGroupAdd = parentView;
        }

        TextView tvTitle = viewGroupAdd.findViewById(ViewId.andyutil_setting_config_item_title);
        return tvTitle;
    }

    public Button addButton(ViewGroup parentView, String title,
                            View.OnClickListener listener, boolean isMinSize) {
        Button btn = (Button) inflater.inflate(LayoutId.andyutil_layout_setting_btn,
                parentView, false);
        btn.setText(title);

        // Min-size mode zeroes both the TextView min width/height and the View minimum
        // width/height, since either one alone could keep the styled size.
        if (isMinSize) {
            btn.setMinWidth(0);
            btn.setMinimumWidth(0);
            btn.setMinHeight(0);
            btn.setMinimumHeight(0);
        }
        btn.setOnClickListener(listener);
        parentView.addView(btn);
        return btn;
    }

    public FlexboxLayout addBtnContainer(String title, boolean isChecked, boolean showDivider, boolean isMinSize,
                                         @Nullable final CompoundButton.OnCheckedChangeListener listener) {
        // Without a debug environment this returns null, so callers must check before adding
        // children to the result.
        if (!MtNaviManager.getInstance().hasDebugEnv()) {
            LoganProxy.w("Shadow-MtNavi-AndyItemViewHelper addBtnContainer() called hasNoDebugEnv return", 3);
            return null;
        }

        ViewGroup itemView = (ViewGroup) inflater.inflate(
                LayoutId.andyutil_layout_setting_btn_container, container, false);
        TextView tvTitle = itemView.findViewById(ViewId.andyutil_setting_config_item_title);
        // The divider is hidden with GONE only when showDivider is false; otherwise it keeps its
        // layout visibility.
        if (!showDivider) {
            itemView.findViewById(ViewId.andyutil_setting_config_item_div).setVisibility(View.GONE);
        }
        final FlexboxLayout btnContainer = itemView.findViewById(ViewId.fl_andyutil_setting_config_container);
        // An empty or null title hides the title view instead of showing blank text.
        if (TextUtils.isEmpty(title)) {
            tvTitle.setVisibility(View.GONE);
        } else {
            tvTitle.setText(title);
        }
        ToggleButton switchBtn = itemView.findViewById(ViewId.switch_andyutil_setting_config_btn);

        if (isMinSize) {
            switchBtn.setMinWidth(0);
            switchBtn.setMinimumWidth(0);
            switchBtn.setMinHeight(0);
            switchBtn.setMinimumHeight(0);
        }

        // the toggle shows or hides the button container
        switchBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean checked) {
                btnContainer.setVisibility(checked ? View.VISIBLE : View.GONE);
                if (listener != null) {
                    listener.onCheckedChanged(buttonView, checked);
                }
            }
        });

        container.addView(itemView);
        // Setting the state after the listener is attached means a change from the inflated state
        // updates the container's visibility and reaches the caller's listener. If the inflated
        // state already equals isChecked, CompoundButton fires no callback and the container keeps
        // its layout visibility.
        switchBtn.setChecked(isChecked);
        return btnContainer;
    }

    public CheckBox addCheckBox(ViewGroup parentView, String title, Boolean isChecked,
                                CompoundButton.OnCheckedChangeListener listener, boolean isMinSize,
                                boolean notifyCheckNow) {
        CheckBox chk = (CheckBox) inflater.inflate(LayoutId.andyutil_layout_setting_checkbox,
                parentView, false);
        // START is OR-ed into the existing gravity so the layout's vertical alignment is kept.
        chk.setGravity(chk.getGravity() | Gravity.START);
        chk.setText(title);
        // isChecked is unboxed here, so null throws NullPointerException; the state is set before
        // the listener, so this fires nothing.
        chk.setChecked(isChecked);

        if (isMinSize) {
            chk.setMinWidth(0);
            chk.setMinimumWidth(0);
            chk.setMinHeight(0);
            chk.setMinimumHeight(0);
        }
        chk.setOnCheckedChangeListener(listener);

        parentView.addView(chk);
        // The listener is called directly with the initial state, so it must be non-null when
        // notifyCheckNow is true.
        if (notifyCheckNow) {
            listener.onCheckedChanged(chk, isChecked);
        }
        return chk;
    }

    public TextView addTextView(ViewGroup parentView, CharSequence showTxt, float heightDp) {
        // Uses container's Context, not parentView's.
        TextView inputTv = new TextView(container.getContext());
        if (!TextUtils.isEmpty(showTxt)) {
            inputTv.setText(showTxt);
        }
        // On API 26 and later the text scales uniformly between 3 and 500 dip in 1-dip steps to
        // fit the view; older versions keep the default fixed size.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            inputTv.setAutoSizeTextTypeWithDefaults(TextView.AUTO_SIZE_TEXT_TYPE_UNIFORM);
            inputTv.setAutoSizeTextTypeUniformWithConfiguration(3, 500, 1, TypedValue.COMPLEX_UNIT_DIP);
        }
        inputTv.setMaxLines(1000);
        inputTv.setEllipsize(TextUtils.TruncateAt.END);
        // A heightDp of zero or less leaves the height to the layout.
        if (heightDp > 0) {
            inputTv.setHeight(dpToPx(container.getContext(), heightDp));
        }
        inputTv.setTextColor(ColorUtilsProxy.parseColor("#ff000000", Color.BLACK));
        parentView.addView(inputTv);
        return inputTv;
    }

    /**
     * Same setup as addTextView, but the view is editable.
     */
    public EditText addAutoSizeEditText(ViewGroup parentView, CharSequence showTxt, float heightDp) {
        EditText inputTv = new EditText(container.getContext());
        if (!TextUtils.isEmpty(showTxt)) {
            inputTv.setText(showTxt);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            inputTv.setAutoSizeTextTypeWithDefaults(TextView.AUTO_SIZE_TEXT_TYPE_UNIFORM);
            inputTv.setAutoSizeTextTypeUniformWithConfiguration(3, 500, 1, TypedValue.COMPLEX_UNIT_DIP);
        }
        inputTv.setMaxLines(1000);
        inputTv.setEllipsize(TextUtils.TruncateAt.END);
        if (heightDp > 0) {
            inputTv.setHeight(dpToPx(container.getContext(), heightDp));
        }
        inputTv.setTextColor(ColorUtilsProxy.parseColor("#ff000000", Color.BLACK));
        parentView.addView(inputTv);
        return inputTv;
    }

    public EditText addEditText(ViewGroup parentView) {
        // Uses parentView's Context and applies no styling.
        EditText editText = new EditText(parentView.getContext());
        parentView.addView(editText);
        return editText;
    }

    public SeekBarViewHolder addSeekBar(ViewGroup parentView, final String title,
                                        int min, int max, int progressStep, int progress,
                                        final SimpleSeekBarListener listener) {
        View seekBarContainer = inflater.inflate(LayoutId.andyutil_layout_setting_slider,
                parentView, false);

        final TextView textView = seekBarContainer.findViewById(ViewId.andyutil_setting_seekbar_tv);
        TextView textView2 = seekBarContainer.findViewById(ViewId.andyutil_setting_seekbar_tv2);
        final SeekBar seekBar = seekBarContainer.findViewById(ViewId.andyutil_setting_seekbar);
        // Copied into a final local so the click listeners below can read it; a step of 0 leaves
        // the bar unchanged on either button.
        final int step = progressStep;

        SeekBarViewHolder viewHolder = new SeekBarViewHolder();
        viewHolder.rootView = (ViewGroup) seekBarContainer;
        viewHolder.labelView = textView;
        viewHolder.textView2 = textView2;
        viewHolder.seekBar = seekBar;

        // SeekBar.setMin exists only from API 26, so older devices start the bar at 0 while the
        // minus button still uses min as its floor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            seekBar.setMin(min);
        }
        seekBar.setMax(max);
        // Progress is set before the change listener is attached, so setup never calls listener;
        // the label is written by hand for that reason.
        seekBar.setProgress(progress);

        textView.setText(title + " : " + progress);

        // Each progress change, whether from touch, the step buttons or code, rewrites the label
        // as "title : value" and then forwards to listener, which must therefore be non-null.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(final SeekBar seekBar, int i, boolean b) {
                textView.setText(title + " : " + i);
                listener.onProgressChanged(seekBar, i, b);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        seekBarContainer.findViewById(ViewId.andyutil_setting_seekbar_btn_1).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Steps down only when the result stays at or above min. Example: min
                        // 0, step 5, progress 5 gives 0, which equals min, so the bar moves to 0.
                        if ((seekBar.getProgress() - step) >= min) {
                            seekBar.setProgress(seekBar.getProgress() - step);
                        }
                    }
                }
        );

        seekBarContainer.findViewById(ViewId.andyutil_setting_seekbar_btn_2).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Steps up only when the result stays at or below the bar's max.
                        // Example: max 100, step 10, progress 90 gives 100, so the bar moves to 100.
                        if (seekBar.getProgress() + step <= seekBar.getMax()) {
                            seekBar.setProgress(seekBar.getProgress() + step);
                        }
                    }
                }
        );

        parentView.addView(seekBarContainer);
        // Requests a redraw once the bar is in the hierarchy; postInvalidate may be called from
        // any thread.
        seekBar.postInvalidate();
        return viewHolder;
    }


    public ToggleButton addToggleButton(ViewGroup parentView, String textOn, String textOff,
                                        Boolean checked, CompoundButton.OnCheckedChangeListener listener,
                                        boolean isMinSize, boolean notifyCheckNow) {

        ToggleButton toggleBtn = (ToggleButton) inflater.inflate(LayoutId.andyutil_layout_setting_togglebtn,
                parentView, false);
        toggleBtn.setGravity(toggleBtn.getGravity() | Gravity.START);
        toggleBtn.setTextOn(textOn);
        toggleBtn.setTextOff(textOff);
        // checked is unboxed, so null throws NullPointerException; it is set before the listener,
        // so this fires nothing.
        toggleBtn.setChecked(checked);

        if (isMinSize) {
            toggleBtn.setMinWidth(0);
            toggleBtn.setMinimumWidth(0);
            toggleBtn.setMinHeight(0);
            toggleBtn.setMinimumHeight(0);
        }

        toggleBtn.setOnCheckedChangeListener(listener);

        parentView.addView(toggleBtn);
        // Direct call with the initial state; the listener must be non-null when notifyCheckNow is
        // true.
        if (notifyCheckNow) {
            listener.onCheckedChanged(toggleBtn, checked);
        }
        return toggleBtn;
    }

    public RadioGroup addRadioGroup(ViewGroup parentView, String[] items, int checkedIndex,
                                    boolean isMinSize, int direction,
                                    RadioGroup.OnCheckedChangeListener listener,
                                    boolean notifyCheckNow) {
        RadioGroup rg = (RadioGroup) inflater.inflate(LayoutId.andyutil_layout_setting_radiogroup,
                parentView, false);
        // direction goes straight to setOrientation, so it takes LinearLayout.HORIZONTAL or
        // VERTICAL.
        rg.setOrientation(direction);

        RadioButton checkedRadioButton = null;
        for (int i = 0; i < items.length; i++) {
            RadioButton rb = new RadioButton(parentView.getContext());
            rb.setGravity(rb.getGravity() | Gravity.START);
            rb.setText(items[i]);

            if (isMinSize) {
                rb.setMinWidth(0);
                rb.setMinimumWidth(0);
                rb.setMinHeight(0);
                rb.setMinimumHeight(0);
            }

            // Each button is added before check so the RadioGroup has already given it a generated
            // id for check to use.
            rg.addView(rb);
            // A checkedIndex outside 0 to items.length - 1, such as -1, checks nothing and also
            // suppresses the notify below.
            if (i == checkedIndex) {
                rg.check(rb.getId());
                checkedRadioButton = rb;
            }
        }

        // Attached after the initial check, so that selection fires no callback unless
        // notifyCheckNow requests one.
        rg.setOnCheckedChangeListener(listener);

        parentView.addView(rg);
        if (notifyCheckNow && listener != null && checkedRadioButton != null) {
            listener.onCheckedChanged(rg, checkedRadioButton.getId());
        }
        return rg;
    }

    public CheckBox addDefaultCheckBox(ViewGroup parentView, String title,
                                       Boolean isChecked, CompoundButton.OnCheckedChangeListener listener) {
        // Compact size, no initial notify.
        return addCheckBox(parentView, title, isChecked, listener, true, false);
    }

    public Button addDefaultButton(ViewGroup parentView, String title, View.OnClickListener listener) {
        return addButton(parentView, title, listener, true);
    }

    public ToggleButton addLabeledToggleButton(ViewGroup parentView, String textOn, String textOff,
                                               Boolean isChecked, CompoundButton.OnCheckedChangeListener listener) {
        return addToggleButton(parentView, textOn, textOff, isChecked, listener, true, false);
    }

    public ToggleButton addDefaultToggleButton(ViewGroup parentView, String title,
                                               Boolean isChecked, CompoundButton.OnCheckedChangeListener listener) {
        // A title of "Map" gives the labels "Map ON" and "Map OFF".
        return addToggleButton(parentView, title + " ON", title + " OFF", isChecked, listener, true, false);
    }

    public ToggleButton addConfiguredToggleButton(ViewGroup parentView, String textOn, String textOff,
                                                  Boolean isChecked, ToggleBtnConfig conf,
                                                  CompoundButton.OnCheckedChangeListener listener) {
        // A null conf means compact with no notify. A default ToggleBtnConfig instead has
        // notifyOnCheck true, so passing one calls the listener at creation.
        return addToggleButton(parentView, textOn, textOff, isChecked, listener,
                conf == null || conf.isCompact(),
                conf != null && conf.isNotifyOnCheck());
    }

    public ToggleButton addSizedToggleButton(ViewGroup parentView, String title,
                                             Boolean isChecked, CompoundButton.OnCheckedChangeListener listener, boolean isMinSize) {
        return addToggleButton(parentView, title + " ON", title + " OFF", isChecked, listener, isMinSize, false);
    }

    public ToggleButton addDefaultLabeledConfiguredToggleButton(ViewGroup parentView, String title,
                                                                Boolean isChecked, ToggleBtnConfig conf,
                                                                CompoundButton.OnCheckedChangeListener listener) {
        return addConfiguredToggleButton(parentView, title + " ON", title + " OFF", isChecked, conf, listener);
    }

    public RadioGroup addDefaultRadioGroup(ViewGroup parentView, String[] items, int checkedIndex,
                                           int direction, RadioGroup.OnCheckedChangeListener listener,
                                           boolean notifyCheckNow) {
        return addRadioGroup(parentView, items, checkedIndex, true,
                direction, listener, notifyCheckNow);
    }

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating: 10 dp at density 2.75 gives
     * 27.5 + 0.5 = 28 px. Without a Context or Resources it truncates dp as if density were 1, so
     * 10.7 gives 10.
     */
    public int dpToPx(Context context, float dp) {
        if (context == null || context.getResources() == null) return (int) dp;
        DisplayMetrics outMetrics = context.getResources().getDisplayMetrics();
        return (int) (dp * outMetrics.density + 0.5f);
    }

    /**
     * Removes every child of container, including all rows from the row builders, and returns it
     * so callers can refill it.
     */
    public LinearLayout clearContainer() {
        container.removeAllViews();
        return container;
    }

    public LayoutInflater getInflater() {
        return inflater;
    }

    public LinearLayout getContainer() {
        return container;
    }

    /* -----------------                    类定义                 -------------------------------------- */
    public interface SimpleSeekBarListener {
        void onProgressChanged(SeekBar seekBar, int i, boolean b);
    }

    /**
     * rootView is the inflated slider row and labelView is the label rewritten on each change;
     * addSeekBar looks up textView2 but never writes to it.
     */
    public static class SeekBarViewHolder {
        public ViewGroup rootView;
        public TextView labelView;
        public TextView textView2;
        public SeekBar seekBar;
    }

    /**
     * descView is the row's description TextView, handed over so the listener can update it to
     * match the new value.
     */
    public interface OnValueChange<T> {
        void onValueChanged(TextView descView, T newVal);
    }

    /**
     * Setters return the same instance for chaining. addItemView3 reads the value, title, desc and
     * listener.
     */
    public static class BaseSettingItem<T> {
        private String desc;
        private String title;
        private T value;
        private OnValueChange<T> listener;
        private boolean enabled;

        public BaseSettingItem<T> setEnabled(boolean enabled) {
            this.enabled = enabled;
            return this;
        }

        public BaseSettingItem<T> setDesc(String desc) {
            this.desc = desc;
            return this;
        }

        public BaseSettingItem<T> setListener(OnValueChange<T> listener) {
            this.listener = listener;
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

        public String getDesc() {
            return desc;
        }

        public OnValueChange<T> getListener() {
            return listener;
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
    }
}
