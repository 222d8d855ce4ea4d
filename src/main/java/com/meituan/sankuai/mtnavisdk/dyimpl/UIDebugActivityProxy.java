/*
 * Builds a debug screen whose check boxes, radio groups and two text fields read and write
 * settings on the UIViewDebugOptions instance. setupTestViews3 is the entry point. It finishes the
 * activity unless a debug environment exists, inflates the layout and then calls bindViews.
 * bindViews looks up every view, restores the controls from the current options through
 * initRadioGroups, and only afterwards attaches listeners, so the restore writes nothing back.
 * Each radio group maps its checked button to a small integer setting, and some also unlock or
 * reset dependent check boxes through the helper methods. The ride check box applies a whole
 * preset by checking buttons in other groups, which runs their listeners in turn.
 */
package com.meituan.sankuai.mtnavisdk.dyimpl;

import android.app.Activity;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.meituan.sankuai.navisdk.api.inside.Navigator;
import com.meituan.sankuai.navisdk.base.ToastUtil;
import com.meituan.sankuai.navisdk.place.DebugResourceProxy;
import com.meituan.sankuai.navisdk.shadow.MtNaviManager;
import com.meituan.sankuai.navisdk.shadow.proxy.LoganProxy;
import com.meituan.sankuai.navisdk_ui.utils.debugger.UIViewDebugOptions;

/**
 * Holds only the bound views; every setting is read from and written to the shared object returned
 * by UIViewDebugOptions.getInstance().
 */
public class UIDebugActivityProxy {

    private static final String TAG = "UIDebugActivityProxy";

    /**
     * Views found by bindViews. Each stays null until it runs, so every other private method here
     * may only be called after it.
     */
    private CheckBox checkBox1;
    private CheckBox checkBox2;
    private CheckBox checkBox21;
    private CheckBox checkBox3;
    private CheckBox checkBox4;
    private CheckBox checkBox5;
    private CheckBox checkBox6;
    private CheckBox rideCheckBox;
    /**
     * The text fields feed the overlay title and subtitle options as the user types.
     */
    private EditText heightEditText;
    private EditText customColorEditText;
    /**
     * Each radio group maps its checked button to one integer option.
     */
    private RadioGroup radioGroup1;
    private RadioGroup radioGroup2;
    private RadioGroup radioGroup3;
    private RadioGroup radioGroup4;
    private RadioGroup radioGroup5;
    private RadioGroup radioGroup6;
    private RadioGroup radioGroup8;
    private RadioGroup radioGroup9;
    private RadioGroup radioGroup10;
    private RadioGroup radioGroup11;

    /**
     * Order matters. Views must be found before initRadioGroups touches them, and the restore must
     * come before the listeners are attached. RadioGroup.check and CompoundButton.setChecked call
     * any listener already present, which would run resets and write values back into the options.
     */
    private void bindViews(Activity activity) {
        // findViewById returns null for an id missing from the inflated layout, and the listener
        // setup below would then throw NullPointerException.
        checkBox1 = (CheckBox) activity.findViewById(DebugResourceProxy.ViewId.mtnv_cb_button_1);
        checkBox2 = (CheckBox) activity.findViewById(DebugResourceProxy.ViewId.mtnv_cb_button_2);
        checkBox21 = (CheckBox) activity.findViewById(DebugResourceProxy.ViewId.mtnv_cb_button_21);
        checkBox3 = (CheckBox) activity.findViewById(DebugResourceProxy.ViewId.mtnv_cb_button_3);
        checkBox4 = (CheckBox) activity.findViewById(DebugResourceProxy.ViewId.mtnv_cb_button_4);
        checkBox5 = (CheckBox) activity.findViewById(DebugResourceProxy.ViewId.mtnv_cb_button_5);
        checkBox6 = (CheckBox) activity.findViewById(DebugResourceProxy.ViewId.mtnv_cb_button_6);
        rideCheckBox = (CheckBox) activity.findViewById(DebugResourceProxy.ViewId.mtnv_ride_cb_button);
        heightEditText = (EditText) activity.findViewById(DebugResourceProxy.ViewId.et_height);
        customColorEditText = (EditText) activity.findViewById(DebugResourceProxy.ViewId.et_custom_color);
        radioGroup1 = (RadioGroup) activity.findViewById(DebugResourceProxy.ViewId.mtnv_radio_group_1);
        radioGroup2 = (RadioGroup) activity.findViewById(DebugResourceProxy.ViewId.mtnv_radio_group_2);
        radioGroup3 = (RadioGroup) activity.findViewById(DebugResourceProxy.ViewId.mtnv_radio_group_3);
        radioGroup4 = (RadioGroup) activity.findViewById(DebugResourceProxy.ViewId.mtnv_radio_group_4);
        radioGroup5 = (RadioGroup) activity.findViewById(DebugResourceProxy.ViewId.mtnv_radio_group_5);
        radioGroup6 = (RadioGroup) activity.findViewById(DebugResourceProxy.ViewId.mtnv_radio_group_6);
        radioGroup8 = (RadioGroup) activity.findViewById(DebugResourceProxy.ViewId.mtnv_radio_group_8);
        radioGroup9 = (RadioGroup) activity.findViewById(DebugResourceProxy.ViewId.mtnv_radio_group_9);
        radioGroup10 = (RadioGroup) activity.findViewById(DebugResourceProxy.ViewId.mtnv_radio_group_10);
        radioGroup11 = (RadioGroup) activity.findViewById(DebugResourceProxy.ViewId.mtnv_radio_group_11);

        // Running this first also means the ride check box is restored without applying its preset
        // below.
        initRadioGroups();


        // Plain check boxes forward their state straight to one option. The helper methods below
        // can also flip them with setChecked, which runs these same listeners.
        checkBox1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                UIViewDebugOptions.getInstance().setShowHeader(isChecked);
            }
        });

        checkBox2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                UIViewDebugOptions.getInstance().setShowFooter(isChecked);
            }
        });

        checkBox21.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                UIViewDebugOptions.getInstance().setShowFps(isChecked);
            }
        });

        checkBox3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                UIViewDebugOptions.getInstance().setEnableAnimation(isChecked);
            }
        });

        checkBox4.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                UIViewDebugOptions.getInstance().setShowBorder(isChecked);
            }
        });

        checkBox5.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                UIViewDebugOptions.getInstance().setShowGrid(isChecked);
            }
        });

        checkBox6.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                UIViewDebugOptions.getInstance().setEnableTrace(isChecked);
            }
        });

        // Preset switch. The checked value is stored first so that when radioGroup4's listener
        // runs setBikeOptionsEnabled during the checks below, isForceRefresh already reflects it
        // and checkBox21 is left alone.
        rideCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                UIViewDebugOptions.getInstance().setForceRefresh(isChecked);
                if (isChecked) {
                    // Each check runs that group's listener only if the button differs from the
                    // one already checked. For example, checking the ride box moves radioGroup1 to
                    // button_2, whose listener makes checkBox4 clickable and writes view mode 1.
                    radioGroup2.check(DebugResourceProxy.ViewId.mtnv_radio_button_5);
                    radioGroup1.check(DebugResourceProxy.ViewId.mtnv_radio_button_2);
                    // Moving radioGroup4 to button_11 makes its listener enable and tick checkBox1
                    // and checkBox2 and write header and footer true.
                    radioGroup4.check(DebugResourceProxy.ViewId.mtnv_radio_button_11);
                    radioGroup3.check(DebugResourceProxy.ViewId.mtnv_radio_button_8);
                    radioGroup5.check(DebugResourceProxy.ViewId.mtnv_radio_button_14);
                    radioGroup6.check(DebugResourceProxy.ViewId.mtnv_radio_button_17);
                    // setText runs the height field's TextWatcher, so this also stores "200" as
                    // the overlay title.
                    heightEditText.setText("200");
                } else {
                    // Unchecking returns each group to its first button. Wherever a group actually
                    // changes, its listener writes 0 to that setting and resets the dependent
                    // check boxes.
                    radioGroup2.check(DebugResourceProxy.ViewId.mtnv_radio_button_4);
                    radioGroup1.check(DebugResourceProxy.ViewId.mtnv_radio_button_1);
                    radioGroup4.check(DebugResourceProxy.ViewId.mtnv_radio_button_10);
                    radioGroup3.check(DebugResourceProxy.ViewId.mtnv_radio_button_7);
                    radioGroup5.check(DebugResourceProxy.ViewId.mtnv_radio_button_13);
                    radioGroup6.check(DebugResourceProxy.ViewId.mtnv_radio_button_16);
                    // This stores "0" as the overlay title through the same watcher.
                    heightEditText.setText("0");
                }
            }
        });


        radioGroup1.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Any id not listed, such as -1 when the group is cleared, leaves the default 0.
                int viewMode = 0;

                // Only mode 1 lets the user toggle checkBox4. The other modes untick it and turn
                // the border option off.
                if (checkedId == DebugResourceProxy.ViewId.mtnv_radio_button_1) {
                    resetCheckBox4();
                    viewMode = 0;
                } else if (checkedId == DebugResourceProxy.ViewId.mtnv_radio_button_2) {
                    // Only clickability changes here; the box's checked state and the border
                    // option are left as they were.
                    checkBox4.setClickable(true);
                    viewMode = 1;
                } else if (checkedId == DebugResourceProxy.ViewId.mtnv_radio_button_3) {
                    resetCheckBox4();
                    viewMode = 2;
                }
                UIViewDebugOptions.getInstance().setViewMode(viewMode);
            }
        });

        radioGroup2.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                int displayMode = 0;

                // setCheckBox3Enabled changes checkBox3 through setChecked, which runs its
                // listener and writes the animation option to match.
                if (checkedId == DebugResourceProxy.ViewId.mtnv_radio_button_4) {
                    setCheckBox3Enabled(false);
                    displayMode = 0;
                } else if (checkedId == DebugResourceProxy.ViewId.mtnv_radio_button_5) {
                    setCheckBox3Enabled(true);
                    displayMode = 1;
                } else if (checkedId == DebugResourceProxy.ViewId.mtnv_radio_button_6) {
                    setCheckBox3Enabled(false);
                    displayMode = 2;
                }
                // This runs after that write, so the animation option ends up true whatever mode
                // was picked.
                UIViewDebugOptions.getInstance().setEnableAnimation(true);
                UIViewDebugOptions.getInstance().setDisplayMode(displayMode);
            }
        });

        radioGroup3.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                int sortOrder = 0;

                // Two buttons give 0 or 1. initRadioGroups maps any non-zero order back to
                // button_8.
                if (checkedId == DebugResourceProxy.ViewId.mtnv_radio_button_7) {
                    sortOrder = 0;
                } else if (checkedId == DebugResourceProxy.ViewId.mtnv_radio_button_8) {
                    sortOrder = 1;
                }

                UIViewDebugOptions.getInstance().setSortOrder(sortOrder);
            }
        });

        radioGroup4.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                int pageIndex = 0;

                // Only page 1 unlocks and ticks the header and footer boxes (and the FPS box
                // unless force refresh is on). Pages 0 and 2 untick and lock them.
                if (checkedId == DebugResourceProxy.ViewId.mtnv_radio_button_10) {
                    setBikeOptionsEnabled(false);
                    pageIndex = 0;
                } else if (checkedId == DebugResourceProxy.ViewId.mtnv_radio_button_11) {
                    setBikeOptionsEnabled(true);
                    pageIndex = 1;
                } else if (checkedId == DebugResourceProxy.ViewId.mtnv_radio_button_12) {
                    setBikeOptionsEnabled(false);
                    pageIndex = 2;
                }

                UIViewDebugOptions.getInstance().setPageIndex(pageIndex);
            }
        });

        radioGroup5.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                int itemCount = 0;

                // initRadioGroups shows button_15 for every count other than 0 or 1. So a stored 5
                // displays button_15, and picking button_15 again later writes 2.
                if (checkedId == DebugResourceProxy.ViewId.mtnv_radio_button_13) {
                    itemCount = 0;
                } else if (checkedId == DebugResourceProxy.ViewId.mtnv_radio_button_14) {
                    itemCount = 1;
                } else if (checkedId == DebugResourceProxy.ViewId.mtnv_radio_button_15) {
                    itemCount = 2;
                }
                UIViewDebugOptions.getInstance().setItemCount(itemCount);
            }
        });


        radioGroup6.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                int gridSpan = 0;

                if (checkedId == DebugResourceProxy.ViewId.mtnv_radio_button_16) {
                    gridSpan = 0;
                } else if (checkedId == DebugResourceProxy.ViewId.mtnv_radio_button_17) {
                    // The second button stores 2, not 1. initRadioGroups shows button_17 for any
                    // non-zero span, so a stored 2 maps back to the same button.
                    gridSpan = 2;
                }

                UIViewDebugOptions.getInstance().setGridSpan(gridSpan);
            }
        });

        radioGroup8.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                int textSize = 0;

                // Three-way mapping like radioGroup5: button_21, button_22 and button_23 give 0, 1
                // and 2.
                if (checkedId == DebugResourceProxy.ViewId.mtnv_radio_button_21) {
                    textSize = 0;
                } else if (checkedId == DebugResourceProxy.ViewId.mtnv_radio_button_22) {
                    textSize = 1;
                } else if (checkedId == DebugResourceProxy.ViewId.mtnv_radio_button_23) {
                    textSize = 2;
                }
                UIViewDebugOptions.getInstance().setTextSize(textSize);
            }
        });

        radioGroup9.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                int columnCount = 0;
                // Same gating as radioGroup1, applied to checkBox5 and the grid option: only
                // column count 1 makes the box clickable.
                if (checkedId == DebugResourceProxy.ViewId.mtnv_radio_button_24) {
                    resetCheckBox5();
                    columnCount = 0;
                } else if (checkedId == DebugResourceProxy.ViewId.mtnv_radio_button_25) {
                    checkBox5.setClickable(true);
                    columnCount = 1;
                } else if (checkedId == DebugResourceProxy.ViewId.mtnv_radio_button_26) {
                    resetCheckBox5();
                    columnCount = 2;
                }
                UIViewDebugOptions.getInstance().setColumnCount(columnCount);
            }
        });

        radioGroup10.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                int rowCount = 0;
                // Same gating again for checkBox6 and the trace option: only row count 1 unlocks
                // it.
                if (checkedId == DebugResourceProxy.ViewId.mtnv_radio_button_27) {
                    resetCheckBox6();
                    rowCount = 0;
                } else if (checkedId == DebugResourceProxy.ViewId.mtnv_radio_button_28) {
                    checkBox6.setClickable(true);
                    rowCount = 1;
                } else if (checkedId == DebugResourceProxy.ViewId.mtnv_radio_button_29) {
                    resetCheckBox6();
                    rowCount = 2;
                }
                UIViewDebugOptions.getInstance().setRowCount(rowCount);
            }
        });

        radioGroup11.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                int spacing = 0;

                // Two buttons give 0 or 1. initRadioGroups shows button_31 for any non-zero
                // spacing.
                if (checkedId == DebugResourceProxy.ViewId.mtnv_radio_button_30) {
                    spacing = 0;
                } else if (checkedId == DebugResourceProxy.ViewId.mtnv_radio_button_31) {
                    spacing = 1;
                }
                UIViewDebugOptions.getInstance().setSpacing(spacing);
            }
        });

        // The hint shows the title stored before this screen opened. The watcher then overwrites
        // that option on every edit, including with an empty string when the field is cleared.
        heightEditText.setHint(UIViewDebugOptions.getInstance().getOverlayTitle());
        heightEditText.addTextChangedListener(new TextWatcher() {
            // afterTextChanged also fires for programmatic setText calls such as the ride
            // preset's.
            public void afterTextChanged(Editable arg0) {
                UIViewDebugOptions.getInstance().setOverlayTitle(arg0.toString());
            }

            // The other two callbacks are required by TextWatcher and do nothing.
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                                          int arg3) {
            }

            public void onTextChanged(CharSequence arg0, int arg1,
                                      int arg2, int arg3) {
            }
        });

        // Same pattern as the height field, feeding the overlay subtitle instead of the title.
        customColorEditText.setHint(UIViewDebugOptions.getInstance().getOverlaySubtitle());
        customColorEditText.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable arg0) {
                UIViewDebugOptions.getInstance().setOverlaySubtitle(arg0.toString());
            }

            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                                          int arg3) {
            }

            public void onTextChanged(CharSequence arg0, int arg1,
                                      int arg2, int arg3) {
            }
        });
    }

    /**
     * Moves checkBox1 and checkBox2 together to the given state. Each setChecked runs the box's
     * listener when the state changes. The explicit writes below keep the options right even when
     * a box was already in that state and no listener ran.
     */
    private void setBikeOptionsEnabled(boolean enabled) {
        checkBox1.setClickable(enabled);
        checkBox2.setClickable(enabled);
        checkBox1.setChecked(enabled);
        checkBox2.setChecked(enabled);
        UIViewDebugOptions.getInstance().setShowFooter(enabled);
        UIViewDebugOptions.getInstance().setShowHeader(enabled);
        // While force refresh is on, checkBox21 and the FPS option keep their current values. For
        // example, the ride preset switches to page 1 without touching FPS.
        if (!UIViewDebugOptions.getInstance().isForceRefresh()) {
            checkBox21.setClickable(enabled);
            checkBox21.setChecked(enabled);
            UIViewDebugOptions.getInstance().setShowFps(enabled);
        }
    }

    /**
     * Locks and unticks checkBox4, then writes the option directly, because setChecked(false) runs
     * no listener when the box was already unticked.
     */
    private void resetCheckBox4() {
        checkBox4.setClickable(false);
        checkBox4.setChecked(false);
        UIViewDebugOptions.getInstance().setShowBorder(false);
    }

    /**
     * Unlike the reset helpers, this writes the option only through checkBox3's listener, which
     * runs only when the checked state actually changes.
     */
    private void setCheckBox3Enabled(boolean enabled) {
        checkBox3.setClickable(enabled);
        checkBox3.setChecked(enabled);
    }

    /**
     * Same pattern as resetCheckBox4, for checkBox5 and the grid option.
     */
    private void resetCheckBox5() {
        checkBox5.setClickable(false);
        checkBox5.setChecked(false);
        UIViewDebugOptions.getInstance().setShowGrid(false);
    }

    /**
     * Same pattern as resetCheckBox4, for checkBox6 and the trace option.
     */
    private void resetCheckBox6() {
        checkBox6.setClickable(false);
        checkBox6.setChecked(false);
        UIViewDebugOptions.getInstance().setEnableTrace(false);
    }

    /**
     * Selects the button matching each stored option and sets the lock state of the dependent
     * check boxes, with no listeners attached yet, so nothing is written back. For three-way
     * groups, 0 maps to the first button, 1 to the second and any other value to the third. For
     * example, a view mode of 2 or 7 both select button_3.
     */
    private void initRadioGroups () {
        radioGroup1.check(UIViewDebugOptions.getInstance().getViewMode() == 0 ? DebugResourceProxy.ViewId.mtnv_radio_button_1 : (UIViewDebugOptions.getInstance().getViewMode() == 1 ? DebugResourceProxy.ViewId.mtnv_radio_button_2 : DebugResourceProxy.ViewId.mtnv_radio_button_3));
        radioGroup2.check(UIViewDebugOptions.getInstance().getDisplayMode() == 0 ? DebugResourceProxy.ViewId.mtnv_radio_button_4 : (UIViewDebugOptions.getInstance().getDisplayMode() == 1 ? DebugResourceProxy.ViewId.mtnv_radio_button_5 : DebugResourceProxy.ViewId.mtnv_radio_button_6));
        radioGroup3.check(UIViewDebugOptions.getInstance().getSortOrder() == 0 ? DebugResourceProxy.ViewId.mtnv_radio_button_7 : DebugResourceProxy.ViewId.mtnv_radio_button_8);
        radioGroup4.check(UIViewDebugOptions.getInstance().getPageIndex() == 0 ? DebugResourceProxy.ViewId.mtnv_radio_button_10 : (UIViewDebugOptions.getInstance().getPageIndex() == 1 ? DebugResourceProxy.ViewId.mtnv_radio_button_11 : DebugResourceProxy.ViewId.mtnv_radio_button_12));
        radioGroup5.check(UIViewDebugOptions.getInstance().getItemCount() == 0 ? DebugResourceProxy.ViewId.mtnv_radio_button_13 : (UIViewDebugOptions.getInstance().getItemCount() == 1 ? DebugResourceProxy.ViewId.mtnv_radio_button_14 : DebugResourceProxy.ViewId.mtnv_radio_button_15));
        radioGroup6.check(UIViewDebugOptions.getInstance().getGridSpan() == 0 ? DebugResourceProxy.ViewId.mtnv_radio_button_16 : DebugResourceProxy.ViewId.mtnv_radio_button_17);
        radioGroup8.check(UIViewDebugOptions.getInstance().getTextSize() == 0 ? DebugResourceProxy.ViewId.mtnv_radio_button_21 : (UIViewDebugOptions.getInstance().getTextSize() == 1 ? DebugResourceProxy.ViewId.mtnv_radio_button_22 : DebugResourceProxy.ViewId.mtnv_radio_button_23));
        radioGroup9.check(UIViewDebugOptions.getInstance().getColumnCount() == 0 ? DebugResourceProxy.ViewId.mtnv_radio_button_24 : (UIViewDebugOptions.getInstance().getColumnCount() == 1 ? DebugResourceProxy.ViewId.mtnv_radio_button_25 : DebugResourceProxy.ViewId.mtnv_radio_button_26));
        radioGroup10.check(UIViewDebugOptions.getInstance().getRowCount() == 0 ? DebugResourceProxy.ViewId.mtnv_radio_button_27 : (UIViewDebugOptions.getInstance().getRowCount() == 1 ? DebugResourceProxy.ViewId.mtnv_radio_button_28 : DebugResourceProxy.ViewId.mtnv_radio_button_29));
        radioGroup11.check(UIViewDebugOptions.getInstance().getSpacing() == 0 ? DebugResourceProxy.ViewId.mtnv_radio_button_30 : DebugResourceProxy.ViewId.mtnv_radio_button_31);
        // Restoring this box applies no preset, because its listener is attached later.
        rideCheckBox.setChecked(UIViewDebugOptions.getInstance().isForceRefresh());

        // Checkboxes are only clickable when their group is in mode 1
        if (UIViewDebugOptions.getInstance().getViewMode() == 1) {
            // When unlocked, the box also shows the stored value. When locked, its checked state
            // is left as the layout set it.
            checkBox4.setClickable(true);
            checkBox4.setChecked(UIViewDebugOptions.getInstance().isShowBorder());
        } else {
            checkBox4.setClickable(false);
        }
        if (UIViewDebugOptions.getInstance().getColumnCount() == 1) {
            checkBox5.setClickable(true);
            checkBox5.setChecked(UIViewDebugOptions.getInstance().isShowGrid());
        } else {
            checkBox5.setClickable(false);
        }
        if (UIViewDebugOptions.getInstance().getRowCount() == 1) {
            checkBox6.setClickable(true);
            checkBox6.setChecked(UIViewDebugOptions.getInstance().isEnableTrace());
        } else {
            checkBox6.setClickable(false);
        }
        if (UIViewDebugOptions.getInstance().getDisplayMode() == 1) {
            checkBox3.setClickable(true);
            checkBox3.setChecked(UIViewDebugOptions.getInstance().isEnableAnimation());
        } else {
            checkBox3.setClickable(false);
        }
        // Page 1 is the only page that unlocks checkBox1, checkBox2 and checkBox21, matching
        // radioGroup4's listener.
        if (UIViewDebugOptions.getInstance().getPageIndex() == 1) {
            checkBox1.setClickable(true);
            checkBox2.setClickable(true);
            checkBox21.setClickable(true);
            checkBox1.setChecked(UIViewDebugOptions.getInstance().isShowHeader());
            checkBox2.setChecked(UIViewDebugOptions.getInstance().isShowFooter());
            checkBox21.setChecked(UIViewDebugOptions.getInstance().isShowFps());
        } else {
            checkBox1.setClickable(false);
            checkBox2.setClickable(false);
            checkBox21.setClickable(false);
        }
    }

    /**
     * Entry point, called with the activity to populate. Without a debug environment it logs,
     * finishes and returns before inflating anything.
     */
    public void setupTestViews3(Activity activity) {
        if (!MtNaviManager.getInstance().hasDebugEnv()) {
            LoganProxy.w("Shadow-MtNavi-UIDebugActivityProxy setupTestViews() called hasNoDebugEnv return", 3);
            activity.finish();
            return;
        }
        // The layout must be set before bindViews, since every lookup goes through the activity's
        // content view.
        activity.setContentView(DebugResourceProxy.LayoutId.mtnv_ui_debug_page);
        bindViews(activity);


        // This second check runs after the views are bound. The screen is built and then closed
        // with a toast when the navigator's debugger reports debugging off. finish only schedules
        // the close, and the method simply ends.
        if (!Navigator.getInstance().getDebugger().isDebug()) {
            ToastUtil.tryToast(activity, "导航调试模式禁用，无法使用该页面");
            activity.finish();
        }

    }

}
